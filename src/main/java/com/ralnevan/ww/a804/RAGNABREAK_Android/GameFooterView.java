/*
 * Builds a footer bar for the game screen: six image buttons, each paired with a static "off"
 * image in the same slot, plus a badge image. It starts in the OFF state with only the off images
 * attached. changeFooterButton swaps the whole set between buttons and off images, and
 * reloadFooterNum shows or hides the badge and stores the count that button 5 uses to pick its
 * target. layoutSubviews gives every view its rectangle, and button clicks pass URLs from
 * AppConfig's custom button array, or a menu request, to the GameViewController.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.ScreenUtils;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImage;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GameFooterView extends WGFAbsoluteLayout {
    /**
     * Keys that link each view to its rectangle in layoutSubviews. The on and off views of one
     * slot have separate keys but equal rectangles.
     */
    private static String KEY_CUSTOM1 = "customButton1";
    private static String KEY_CUSTOM2 = "customButton2";
    private static String KEY_CUSTOM3 = "customButton3";
    private static String KEY_CUSTOM4 = "customButton4";
    private static String KEY_CUSTOM5 = "customButton5";
    private static String KEY_CUSTOM6 = "customButton6";
    private static String KEY_CUSTOM_OFF1 = "customButtonOff1";
    private static String KEY_CUSTOM_OFF2 = "customButtonOff2";
    private static String KEY_CUSTOM_OFF3 = "customButtonOff3";
    private static String KEY_CUSTOM_OFF4 = "customButtonOff4";
    private static String KEY_CUSTOM_OFF5 = "customButtonOff5";
    private static String KEY_CUSTOM_OFF6 = "customButtonOff6";
    private static String KEY_GACHA_BG = "gachabg";

    private WGFImageButton customButton1;
    private WGFImageButton customButton2;
    private WGFImageButton customButton3;
    private WGFImageButton customButton4;
    private WGFImageButton customButton5;
    private WGFImageButton customButton6;
    private WGFImage customButtonOff1;
    private WGFImage customButtonOff2;
    private WGFImage customButtonOff3;
    private WGFImage customButtonOff4;
    private WGFImage customButtonOff5;
    private WGFImage customButtonOff6;
    private WGFImage gachaNumBg;

    /**
     * Values for footerButtonStatus, where true means the clickable buttons are attached.
     */
    public final boolean FOOTER_BUTTON_OFF = false;
    public final boolean FOOTER_BUTTON_ON = true;
    /**
     * Must match the set that is attached, because changeFooterButton acts only when the requested
     * status differs from it.
     */
    private boolean footerButtonStatus;
    /**
     * The last count passed to reloadFooterNum, starting at 0.
     */
    private int gachaNum;
    protected GameViewController dashboardVC;

    public GameFooterView(Context ctx, GameViewController vc) {
        super(ctx);
        dashboardVC = vc;
        // createView attaches the off images, which matches the OFF status set just after.
        createView(ctx);
        // フッターの初期設定はOFF
        footerButtonStatus = FOOTER_BUTTON_OFF;
        gachaNum = 0;
    }

    /**
     * フッタービューを作成します。
     * @param ctx 画面のContext
     */
    protected void createView(Context ctx) {
        customButton1 = new WGFImageButton(ctx);
        customButton2 = new WGFImageButton(ctx);
        customButton3 = new WGFImageButton(ctx);
        customButton4 = new WGFImageButton(ctx);
        customButton5 = new WGFImageButton(ctx);
        customButton6 = new WGFImageButton(ctx);
        customButtonOff1 = new WGFImage(ctx);
        customButtonOff2 = new WGFImage(ctx);
        customButtonOff3 = new WGFImage(ctx);
        customButtonOff4 = new WGFImage(ctx);
        customButtonOff5 = new WGFImage(ctx);
        customButtonOff6 = new WGFImage(ctx);
        gachaNumBg = new WGFImage(ctx);

        // All loads share one try block, so the first image that fails leaves every later image
        // unloaded. The views are still created, wired and attached below.
        try {
            customButton1.loadImage("footer_menu_1_on.png", WGFImageButton.State.Normal);
            customButton2.loadImage("footer_menu_2_on.png", WGFImageButton.State.Normal);
            customButton3.loadImage("footer_menu_3_on.png", WGFImageButton.State.Normal);
            customButton4.loadImage("footer_menu_4_on.png", WGFImageButton.State.Normal);
            customButton5.loadImage("footer_menu_5_on.png", WGFImageButton.State.Normal);
            customButton6.loadImage("footer_menu_6_on.png", WGFImageButton.State.Normal);
            // The pressed state of each button reuses the same off image that is shown while the
            // footer is disabled.
            customButton1.loadImage("footer_menu_1_off.png", WGFImageButton.State.Pressed);
            customButton2.loadImage("footer_menu_2_off.png", WGFImageButton.State.Pressed);
            customButton3.loadImage("footer_menu_3_off.png", WGFImageButton.State.Pressed);
            customButton4.loadImage("footer_menu_4_off.png", WGFImageButton.State.Pressed);
            customButton5.loadImage("footer_menu_5_off.png", WGFImageButton.State.Pressed);
            customButton6.loadImage("footer_menu_6_off.png", WGFImageButton.State.Pressed);

            // フッターが利用不可の際に表示する画像
            customButtonOff1.loadImage("footer_menu_1_off.png");
            customButtonOff2.loadImage("footer_menu_2_off.png");
            customButtonOff3.loadImage("footer_menu_3_off.png");
            customButtonOff4.loadImage("footer_menu_4_off.png");
            customButtonOff5.loadImage("footer_menu_5_off.png");
            customButtonOff6.loadImage("footer_menu_6_off.png");

            // The badge is loaded here but attached only by reloadFooterNum, and only when the
            // count is positive.
            gachaNumBg.loadImage("badge_free.png");

        } catch (WGFImageButton.UnsupportedStateException e1) {
            e1.printStackTrace();
        } catch (WGFImage.UnsupportedImageException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Listeners are set while the buttons are still detached, and they take effect once
        // changeFooterButton adds the buttons.
        setCustomEventHandlers();

        // 保存しておいたoffのフッター画像を表示します
        this.addView(customButtonOff1);
        this.addView(customButtonOff2);
        this.addView(customButtonOff3);
        this.addView(customButtonOff4);
        this.addView(customButtonOff5);
        this.addView(customButtonOff6);
    }

    /**
     * Rectangles are given in fixed design units and rebuilt on each call. Slots run left to
     * right, each x being the previous x plus its width (0, 81, 161, 241, 321, 401), so the bar is
     * 81 + 80 × 4 + 81 = 482 units wide. The badge starts at x 365 with width 33 and ends at 398,
     * inside slot 5 (321 to 401).
     */
    public void layoutSubviews() {
        HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
            {
                // x, y, width, height
                put(KEY_CUSTOM1, new WGFViewRect(0, 0, 81, 67));
                put(KEY_CUSTOM2, new WGFViewRect(81, 0, 80, 67));
                put(KEY_CUSTOM3, new WGFViewRect(161, 0, 80, 67));
                put(KEY_CUSTOM4, new WGFViewRect(241, 0, 80, 67));
                put(KEY_CUSTOM5, new WGFViewRect(321, 0, 80, 67));
                put(KEY_CUSTOM6, new WGFViewRect(401, 0, 81, 67));
                put(KEY_CUSTOM_OFF1, new WGFViewRect(0, 0, 81, 67));
                put(KEY_CUSTOM_OFF2, new WGFViewRect(81, 0, 80, 67));
                put(KEY_CUSTOM_OFF3, new WGFViewRect(161, 0, 80, 67));
                put(KEY_CUSTOM_OFF4, new WGFViewRect(241, 0, 80, 67));
                put(KEY_CUSTOM_OFF5, new WGFViewRect(321, 0, 80, 67));
                put(KEY_CUSTOM_OFF6, new WGFViewRect(401, 0, 81, 67));
                put(KEY_GACHA_BG, new WGFViewRect(365, 7, 33, 24));
            }
        };

        // The design rectangles are converted by ScreenUtils, and each view takes the layout
        // params of its converted rectangle.
        HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

        // Params are set on detached views too, so views attached later by changeFooterButton or
        // reloadFooterNum already carry their rectangles.
        customButton1.setLayoutParams(rects.get(KEY_CUSTOM1).getLayoutParams());
        customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
        customButton3.setLayoutParams(rects.get(KEY_CUSTOM3).getLayoutParams());
        customButton4.setLayoutParams(rects.get(KEY_CUSTOM4).getLayoutParams());
        customButton5.setLayoutParams(rects.get(KEY_CUSTOM5).getLayoutParams());
        customButton6.setLayoutParams(rects.get(KEY_CUSTOM6).getLayoutParams());
        customButtonOff1.setLayoutParams(rects.get(KEY_CUSTOM_OFF1).getLayoutParams());
        customButtonOff2.setLayoutParams(rects.get(KEY_CUSTOM_OFF2).getLayoutParams());
        customButtonOff3.setLayoutParams(rects.get(KEY_CUSTOM_OFF3).getLayoutParams());
        customButtonOff4.setLayoutParams(rects.get(KEY_CUSTOM_OFF4).getLayoutParams());
        customButtonOff5.setLayoutParams(rects.get(KEY_CUSTOM_OFF5).getLayoutParams());
        customButtonOff6.setLayoutParams(rects.get(KEY_CUSTOM_OFF6).getLayoutParams());
        gachaNumBg.setLayoutParams(rects.get(KEY_GACHA_BG).getLayoutParams());
    }

    /**
     * 各ボタンのイベントを設定します。
     */
    private void setCustomEventHandlers() {
        customButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(17));
            }
        });

        customButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(18));
            }
        });

        customButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(19));
            }
        });

        customButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(1));
            }
        });

        customButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // リダイレクト先を指定されたURL(AppConfigで)に移動する
                if(gachaNum > 0) {
                    // A positive gachaNum selects index 23, and zero or a negative count selects
                    // index 3.
                    dashboardVC.loadURL(AppConfig.getCustomButtonURL(23));
                } else {
                    dashboardVC.loadURL(AppConfig.getCustomButtonURL(3));
                }
            }
        });

        customButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 6 opens the menu through the controller instead of loading a URL.
                dashboardVC.setMenu();
            }
        });
    }

    public void setEnterButtonEnabled(boolean isEnabled) {
    }

    /**
     * 指定された背景画像をフッターに設定します。
     * @param imageName 画像ファイル名
     */
    public void loadBackgroundImage(String imageName) {
        // 保存されているassetから画像を取得します
        try (InputStream is = getContext().getResources().getAssets().open("sphybrid/us/images/" + imageName)) {
            // 背景を更新します
            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
            // The file is read from the assets folder "sphybrid/us/images/", and
            // try-with-resources closes the stream whether or not decoding succeeds.
            setBackgroundDrawable(bitmapDrawable);
        } catch (IOException e) {
            // If the asset cannot be opened, the current background stays in place.
            e.printStackTrace();
        }
    }

    /**
     * フッターボタンを変更します<br>
     * @param status
     * フッターを表示にするか非表示にするかを指定します。<br>
     * true --> ON / false --> OFF<br>
     */
    public void changeFooterButton(boolean status) {
        // Acting only on a change keeps addView from being given a view that already has this
        // parent, which Android rejects with IllegalStateException. Example: calling with true
        // twice adds the buttons only once.
        if (footerButtonStatus != status) {
            // The ON path attaches the six buttons and detaches the six off images, so afterwards
            // each slot shows exactly one view of its pair.
            if (status == FOOTER_BUTTON_ON) {
                // フッターボタンを表示します
                this.addView(customButton1);
                this.addView(customButton2);
                this.addView(customButton3);
                this.addView(customButton4);
                this.addView(customButton5);
                this.addView(customButton6);
                this.removeView(customButtonOff1);
                this.removeView(customButtonOff2);
                this.removeView(customButtonOff3);
                this.removeView(customButtonOff4);
                this.removeView(customButtonOff5);
                this.removeView(customButtonOff6);
                // The status is updated only after the swap, which keeps it in step with the
                // attached views.
                footerButtonStatus = FOOTER_BUTTON_ON;
            } else {
                // The OFF path mirrors the ON path: off images are attached and buttons are
                // detached.
                this.addView(customButtonOff1);
                this.addView(customButtonOff2);
                this.addView(customButtonOff3);
                this.addView(customButtonOff4);
                this.addView(customButtonOff5);
                this.addView(customButtonOff6);
                this.removeView(customButton1);
                this.removeView(customButton2);
                this.removeView(customButton3);
                this.removeView(customButton4);
                this.removeView(customButton5);
                this.removeView(customButton6);
                footerButtonStatus = FOOTER_BUTTON_OFF;
            }
        }
    }

    public void reloadFooterNum(int num) {
        // Removing first keeps the badge from being added twice, and removing a view that is not a
        // child does nothing. Example: counts 2 then 5 leave one badge attached, and a count of 0
        // leaves it detached.
        this.removeView(gachaNumBg);
        // Stored even when it is not positive, so button 5 goes back to index 3 once the count
        // drops to 0.
        gachaNum = num;
        if(num > 0) {
            this.addView(gachaNumBg);
        }
    }
}
