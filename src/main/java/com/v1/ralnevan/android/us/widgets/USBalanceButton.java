/*
 * Balance button that paints its own face into an offscreen bitmap and uses that bitmap as its
 * background. The face is a rounded gradient panel with a coin image, the currency name and the
 * balance number. initialize must run first: it sizes the bitmap, draws a "---" placeholder and
 * starts an asynchronous fetch. update refetches the balance and redraws on success, and a tap
 * opens the bank UI and refetches when it closes. The style numbers are written for a 148-wide
 * panel and scaled to the real width, and rectangles are carved out by slicing helpers.
 */
package com.v1.ralnevan.android.us.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Platform;
import com.v1.ralnevan.android.social.BalanceButton;
import com.v1.ralnevan.android.social.common.Service;
import com.v1.ralnevan.android.us.Balance;
import com.v1.ralnevan.android.utils.MLog;

public class USBalanceButton extends BalanceButton {
    private static final String TAG="USBalanceButton";
    
    // base params
    private static final int BASE_WIDTH  = 148;
    private static final int BASE_HEIGHT = 46;
    private static final int MIN_WIDTH   = 148;
    private static final int MIN_HEIGHT  = 50;
    
    /**
     * getMainRect fits a 3:1 box inside the button.
     */
    private static final int ASPECT_RATIO = 3;

    /**
     * drawButton repaints into this bitmap every time, and initialize creates it, so drawing
     * before initialize finds it null.
     */
    Bitmap mBitmap;
    Rect   mRect;
    
    // coin bitmap, loaded on first draw
    Bitmap mCoinBitmap     = null;
    Rect   mCoinBitmapRect = null;
    
    // currency name
    String mCurrencyName;
    
    
    public USBalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public USBalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USBalanceButton(Context context) {
        super(context);
    }
    
    @Override
    public void initialize(int w, int h) {
        MLog.v(TAG, "init");
        
        // layout
        mRect = new Rect(0, 0, w, h);
        // Fixes the view's frame to the requested size before the same-sized bitmap is created.
        setFrame(mRect.left, mRect.top, mRect.right, mRect.bottom);
        
        // opacity
        setAlpha(0xE5);

        // Bitmap to be draw
        mBitmap = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888);

        drawButton("---");
        update();
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches when the bank dialog closes, so any change made there is shown.
                Service.showBankUi(
                        new Service.OnDialogComplete() {
                            @Override
                            public void onDismiss() {
                                update();
                            }
                        });
            }
        });
    }

    @Override
    public void update() {
        // On success the currency name is stored before drawing, so the new face uses it. On error
        // only a log entry is written and the last face stays.
        Balance.get(new Balance.OnGetBalanceComplete() {
            @Override
            public void onSuccess(int balance, String currencyName, String imageUrl) {
                MLog.d(TAG, "getBalance is successed! balance="+balance+", currency="+currencyName
                        +", currencyIconURL="+imageUrl);
                mCurrencyName = currencyName;
                drawButton(Integer.toString(balance));
            }

            @Override
            public void onError(com.v1.ralnevan.android.Error error) {
                MLog.e(TAG, "getBalance error:" + error.toString());
            }
            
        });
    }

    @Override
    public Bitmap getImage() {
        return mBitmap;
    }
    
    private void drawButton(String balance) {
        MLog.d(TAG, "draw button");

        // The canvas wraps mBitmap, so drawing changes that bitmap. A new BitmapDrawable over it
        // is then set as the background each time.
        Canvas canvas = new Canvas(mBitmap);
        
        // main image
        drawImage(canvas, balance);
        
        // draw to button
        this.setBackgroundDrawable(new BitmapDrawable(
                ActivityStorage.getInstance().getCurrent().getResources(),
                mBitmap));
    }
    
    private void drawImage(Canvas canvas, String balance) {
        // all attributes are in base size
        Styles styles = new Styles();
        
        // Every value below is in base units for a 148-wide panel. scale multiplies them by the
        // real width over 148.
        styles.textArea.width    = 85;
        styles.textArea.height   = 40;
        styles.textArea.margin.left   = 5;
        styles.textArea.margin.bottom = 2;
        styles.textArea.margin.right  = 3;
        styles.textArea.margin.top    = 3;
        
        styles.imageArea.width    = 42;
        styles.imageArea.height   = 42;
        styles.imageArea.margin.top    = 3;
        styles.imageArea.margin.right  = 5;
        styles.imageArea.margin.bottom = 1;
        
        styles.currencyArea.height = 15;
        styles.currencyArea.margin.bottom = 3;
        styles.currencyArea.fontSize = 8;
        
        styles.balanceArea.fontSize = 11;
        
        styles.cornerRadius = 6;
        styles.outlineWidth = 2;
        
        // calculate size ratio
        Rect mainRect = getMainRect(mRect);
        // Example: a 300x120 button gives a 300x100 main rect, so the ratio is 300/148, about
        // 2.03, and the corner radius of 6 becomes about 12.2.
        final float sizeRatio = (float) mainRect.width() / BASE_WIDTH;
        styles.scale(sizeRatio);
        
        // divide width of text area and image area
        Rect rect[] = sliceHorizontal(mainRect, (int) Math.floor(styles.textArea.margin.left + styles.textArea.width + styles.textArea.margin.right));
        // The text column is 5 + 85 + 3 = 93 base units wide, and the remainder to its right holds
        // the coin.
        Rect interm = rect[1];
        
        //////////
        // draw text area
        
        // divide top of text and balance
        rect = sliceHorizontal(rect[0], (int) Math.floor(styles.textArea.margin.left + styles.textArea.width));
        // Four slices narrow the column to textRect. They keep the left 90, then the top 43, then
        // drop the 5-unit left margin and the 3-unit top margin, leaving 85x40 set 5 right and 3
        // down.
        rect = sliceVertical(rect[0], (int) Math.floor(styles.textArea.margin.top + styles.textArea.height));
        rect = sliceHorizontal(rect[0], (int) Math.floor(styles.textArea.margin.left));
        rect = sliceVertical(rect[1], (int) Math.floor(styles.textArea.margin.top));
        Rect textRect = rect[1];
        
        //////////
        // draw coin area        
        rect = sliceHorizontal(interm, (int) Math.floor(styles.imageArea.width));
        // The coin takes the left 42 of the remainder. Vertically, the top 45 is kept and the
        // 3-unit margin dropped, so the coin area is a 42x42 square. Its height comes from
        // imageArea.width, which equals its height here.
        interm = rect[1];
        rect = sliceVertical(rect[0], (int) Math.floor(styles.imageArea.margin.top + styles.imageArea.width));
        rect = sliceVertical(rect[0], (int) Math.floor(styles.imageArea.margin.top));
        Rect imageRect = rect[1];
        
        //////////
        // draw currency area
        rect = sliceVertical(textRect, (int) Math.floor(styles.currencyArea.height + styles.currencyArea.margin.bottom));
        // The top 18 units of textRect (15 for the name plus a 3-unit gap) are cut off, and what
        // is left becomes the balance area. currencyRect is the top 15 of that strip.
        textRect = rect[1];
        rect = sliceVertical(rect[0], (int) Math.floor(styles.currencyArea.height));
        Rect currencyRect = rect[0];
        
        //////////
        // balance area
        Rect balanceRect = textRect;
        
        //////////
        // background
        dFillRect(canvas, mainRect,     0xFF000000);
        dFillRect(canvas, textRect,     0xFFFF0000);
        dFillRect(canvas, imageRect,    0xFF0000FF);
        dFillRect(canvas, currencyRect, 0xFFFF6600);
        dFillRect(canvas, balanceRect,  0xFFFFCC00);

        //////////
        // draw background gradient
        drawBackground(canvas, mRect, styles.cornerRadius, styles.outlineWidth);

        //////////
        // draw coin image
        drawCoinImage(canvas, imageRect);
        
        //////////
        // draw currency name
        drawCurrencyName(canvas, currencyRect, (int) styles.currencyArea.fontSize);
        
        //////////
        // draw amount of currency
        drawCurrencyAmount(canvas, balanceRect, (int) styles.balanceArea.fontSize, balance);
    }    

    // keep aspect ratio
    private Rect getMainRect(Rect buttonRect) {
        final int height = buttonRect.height();
        final int width  = buttonRect.width();
        
        int mainRectHeight;
        int mainRectWidth;
        
        // A button wider than 3:1 keeps its full height, and a narrower one keeps its full width.
        // For 300x120, 360 > 300, so the box is 300x100 with top (120-100)/2 = 10.
        if (height * ASPECT_RATIO > width) {
            mainRectHeight = width / ASPECT_RATIO;
            mainRectWidth  = width;
        }
        else {
            mainRectHeight = height;
            mainRectWidth  = height * ASPECT_RATIO;
        }
        
        Rect mainRect = new Rect();
        
        // Integer division truncates, so an odd leftover puts the extra pixel below or to the
        // right.
        mainRect.top    = (height - mainRectHeight) / 2;
        mainRect.left   = (width - mainRectWidth) / 2;
        mainRect.bottom = mainRect.top + mainRectHeight;
        mainRect.right  = mainRect.left + mainRectWidth;
        
        return mainRect;
    }

    // cut function (versatile)
    private void setWidth(Rect r, int w) {
        // These helpers move only the right or bottom edge and leave left and top fixed.
        r.right = r.left + w;
    }
    private void addWidth(Rect r, int w) {
        r.right += w;
    }
    private void setHeight(Rect r, int h) {
        r.bottom = r.top + h;
    }
    private void addHeight(Rect r, int h) {
        r.bottom += h;
    }
    
    /**
     * Splits src into {sliced, rest}. A positive width slices from the left and a negative one
     * from the right; for example, src 0..100 with -30 gives sliced 70..100 and rest 0..70. Widths
     * are not clamped, so rest can end up with a negative width.
     */
    private Rect[] sliceHorizontal(Rect src, int width) {
        Rect rest   = new Rect(src);
        Rect sliced = new Rect(src);
        
        if (width < 0) {
            setWidth(sliced, -width);
            addWidth(rest,    width);
            sliced.offset(rest.width(), 0);
        }
        else {
            setWidth(sliced, width);
            rest.offset(width, 0);
            addWidth(rest,    -width);
        }
        
        Rect[] ret = { sliced, rest };
        return ret;
    }

    /**
     * Same as sliceHorizontal on the vertical axis: a positive height slices from the top and a
     * negative one from the bottom.
     */
    private Rect[] sliceVertical(Rect src, int height) {
        Rect rest   = new Rect(src);
        Rect sliced = new Rect(src);
        
        if (height < 0) {
            setHeight(sliced, -height);
            addHeight(rest,    height);
            sliced.offset(0, rest.height());
        }
        else {
            setHeight(sliced, height);
            rest.offset(0, height);
            addHeight(rest,    -height);
        }
        
        Rect[] ret = { sliced, rest };
        return ret;
    }
    
    // coin
    private void drawCoinImage(Canvas canvas, Rect rect) {
        // The coin is decoded once, on first draw, and reused with its full-size source rect for
        // every later redraw.
        if (mCoinBitmap == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            mCoinBitmap = BitmapFactory.decodeResource(
                    ActivityStorage.getInstance().getCurrent().getResources(),
                    Platform.getInstance().getCoinWhiteId(), opt);
            mCoinBitmapRect = new Rect(0, 0, mCoinBitmap.getWidth(), mCoinBitmap.getHeight());
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        
        // drawBitmap scales the whole coin into rect, so its proportions follow rect rather than
        // the image.
        canvas.drawBitmap(mCoinBitmap, mCoinBitmapRect, rect, paint);
    }
    
    // currency name
    private void drawCurrencyName(Canvas canvas, Rect rect, int fontSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create("DroidSansJapanese", Typeface.NORMAL));

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        final int x = rect.left;
        // fm.bottom is the deepest descent below the baseline, so descenders end on rect's bottom
        // edge.
        final int y = rect.bottom - fm.bottom;

        // Until a fetch succeeds, mCurrencyName is null and this fixed label is drawn.
        canvas.drawText(mCurrencyName != null ? mCurrencyName : "Mobacoin", x, y, paint);
    }
    
    // amount of currency
    private void drawCurrencyAmount(Canvas canvas, Rect rect, int fontSize, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(0xFFF7DA10);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create("DroidSans-Bold", Typeface.BOLD));

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        final int x = rect.left;
        // fm.top is negative, so subtracting it lowers the baseline until the tallest glyphs start
        // at rect's top edge.
        final int y = rect.top - fm.top;

        canvas.drawText(text, x, y, paint);
    }
    
    // layout debugging aid; prepares a paint but draws nothing
    private void dFillRect(Canvas canvas, Rect rect, int cl) {
        Paint paint = new Paint();
        paint.setColor(cl);
        paint.setAlpha(0x33);
    }
    
    /**
     * Clears the whole bitmap first, so it must run before the coin and text that drawImage paints
     * after it. drawImage passes mRect, so the panel fills the full button, not just the 3:1 box.
     */
    private void drawBackground(Canvas canvas, Rect rect, float cornerRadius, int outlineWidth) {
        // clear the screen
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);    // transparent
        
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0xFF2359AF, 0xFF1D3760 });
        gradient.setCornerRadius(cornerRadius);
        gradient.setStroke(outlineWidth, 0xFF000A15);
        gradient.setBounds(rect);
        gradient.setAlpha((int) (0xFF * 0.9));
        gradient.draw(canvas);
    }

    /**
     * scale changes these values in place, so each further call multiplies them again.
     */
    class Styles {
        public Area textArea = new Area();
        public Area imageArea = new Area();
        public Area currencyArea = new Area();
        public Area balanceArea = new Area();

        public float cornerRadius;
        public int outlineWidth;
        
        public class Area {
            public float fontSize = 0;
            public float width    = 0;
            public float height   = 0;
            public RectF margin   = new RectF();
            
            public void scale(float ratio) {
                fontSize *= ratio;
                width *= ratio;
                height *= ratio;
                margin.top *= ratio;
                margin.left    *= ratio;
                margin.bottom  *= ratio;
                margin.right   *= ratio;
            }
        }
        
        public void scale(float ratio) {
            textArea.scale(ratio);
            imageArea.scale(ratio);
            currencyArea.scale(ratio);
            balanceArea.scale(ratio);
            
            cornerRadius *= ratio;
            // Compound assignment to an int truncates, so an outline of 2 at ratio 2.03 becomes 4.
            outlineWidth *= ratio;
        }
    }
   
}
