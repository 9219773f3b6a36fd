/*
 * Shows a user's profile as a tabbed dialog and reports back to the caller when it closes.
 * openUserProfile registers a one-shot local broadcast receiver keyed by a random id, then starts
 * the activity with that id. onCreate builds a transparent dialog whose TabHost runs child
 * activities through a LocalActivityManager, adds games, spacing, profile and (for the current
 * user) settings tabs, and registers receivers that set or clear hasUnsavedChanges. That flag
 * decides whether back presses and tab switches go through a discard prompt. Lifecycle calls are
 * forwarded to the LocalActivityManager, and onDestroy broadcasts DISMISS with the stored id so
 * the launcher's handler runs.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.image.ImageOptions;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.util.ImageDownloader;

import java.util.UUID;

public class USUserProfileTabActivity extends RalnevanActivity {
    
    /**
     * Carried in the "resultType" extra; onDestroy only ever sends DISMISS, while the launcher's
     * receiver also handles ERROR by reading an "error" extra.
     */
    public enum ResultType {
        ERROR,
        DISMISS
    }
    
    /**
     * Id read from the launching intent and echoed in onDestroy's broadcast, so only the receiver
     * registered for this launch reacts; null if the activity was started without that extra.
     */
    private String responseId;
    /**
     * The receiver is registered before startActivity, so it is already listening when onDestroy
     * broadcasts the result.
     */
    public static void openUserProfile(
        final Activity activity,
        final MBUUser user,
        final boolean currentUser,
        final String page,
        final IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler handler)
    {
        // A fresh UUID per call keeps results of separate launches apart, since every launch
        // listens on the same ACTION.
        final String requestId = UUID.randomUUID().toString();
        
        final IntentFilter profileIntentFilter = new IntentFilter();
        profileIntentFilter.addAction(ACTION);
        
        final BroadcastReceiver profileIntentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                String responseId = (String) intent.getExtras().get("responseId");
                final ResultType type = (ResultType) intent.getExtras().get("resultType");
                
                if (responseId != null && responseId.equals(requestId)) {
                    // The receiver is one-shot: it removes itself on the first ACTION broadcast
                    // that carries its id.
                    LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).unregisterReceiver(this);
                    // The handler is invoked on the calling activity's UI thread; the intent is
                    // captured so the ERROR branch can read its extra there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            switch (type) {
                                case DISMISS:
                                    handler.onDismiss();
                                    break;
                                    
                                case ERROR:
                                    com.ralnevan.global.android.lang.Error error = (com.ralnevan.global.android.lang.Error) intent.getExtras().get("error");
                                    handler.onError(error);
                                    break;
                                    
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        };
        
        // Registered on the application-context LocalBroadcastManager, the same instance onDestroy
        // sends on and the receiver unregisters from.
        LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).registerReceiver(profileIntentReceiver, profileIntentFilter);
        
        // The user is round-tripped through JSON into its parcelable form so it can travel as an
        // extra; "page" picks the first tab and "responseId" is read back in onCreate.
        Intent intent = new Intent(activity, USUserProfileTabActivity.class)
            .putExtra("user", MBUParcelableUser.fromJson(user.toJson()))
            .putExtra("currentUser", currentUser)
            .putExtra("page", page)
            .putExtra("responseId", requestId);
        activity.startActivity(intent);
    }
    
    /**
     * Shared by onDestroy's broadcast and the filter in openUserProfile; both must use this exact
     * string.
     */
    private static final String ACTION = "com.ralnevan.ww.android.social.ui.USUserProfileTabActivity.Result";
    
    /**
     * Holds the whole visible UI; dismissing it finishes the activity.
     */
    private Dialog dialog;

    /**
     * Runs the tab contents as embedded activities; its lifecycle is driven by the overrides
     * below.
     */
    LocalActivityManager activityManager;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver changedSettingsReceiver;

    /**
     * Searches the dialog's content rather than the activity's, so it only works after
     * setContentView in onCreate.
     */
    final TabHost getTabHost() {
        return (TabHost) dialog.findViewById(android.R.id.tabhost);
    }
    
    /**
     * Set by any "UserChangedSettings" broadcast; cleared by "User_Saved" or by choosing discard
     * on a tab switch.
     */
    boolean hasUnsavedChanges = false;

    /**
     * With no unsaved changes the activity leaves at once; otherwise a prompt offers discard,
     * which leaves, or cancel, which stays.
     */
    @Override
    public void onBackPressed()
    {
        if (!hasUnsavedChanges)
        {
            super.onBackPressed();
        } else
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(Ralnevan.__private.getStringId("profile_nav_away_title")))
                    .setMessage(getString(Ralnevan.__private.getStringId("profile_nav_away_body")))
                    .setNegativeButton(getString(Ralnevan.__private.getStringId("profile_nav_away_discard")), new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int whichButton)
                        {
                            USUserProfileTabActivity.super.onBackPressed();
                        }
                    }).setNeutralButton(getString(Ralnevan.__private.getStringId("cancel")), new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int whichButton)
                        {
                            // Do nothing.
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(final DialogInterface dialog)
                        {
                            // Nop
                        }
                    }).show();
        }
    }

    /**
     * Results arrive at the host, not the embedded child, so request code 1337 is passed on to the
     * profile child when it is the current tab; other codes only reach super.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity currentAct = activityManager.getCurrentActivity();
        if ((currentAct instanceof USUserProfileActivity) && (requestCode == 1337))
        {
            ((USUserProfileActivity)currentAct).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new Dialog(this, Ralnevan.__private.getStyleId("Theme.Transparent"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Top-left gravity makes the x and y set in updateWindowLayout offsets from that corner.
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        dialog.setOwnerActivity(this);
        // Touching outside cancels the dialog, which triggers the dismiss listener below and
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                USUserProfileTabActivity.this.finish();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Ralnevan.__private.getLayoutId("ralnevan_userprofile_tabs"));
        
        TabHost host = getTabHost();

        // Posted so the sizing runs after onCreate returns and the dialog is shown, since
        // updateWindowLayout reads the dialog window's visible display frame.
        host.post(new Runnable() {
            public void run() {
                updateWindowLayout(getResources().getConfiguration().orientation);
            }
        });

        activityManager = new LocalActivityManager(this, true);
        // Child states saved under "tab_states" in onSaveInstanceState are restored here.
        activityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle("tab_states") : null);

        Resources resources = getResources();

        // setup with the activity manager must precede the addTab calls that use intent content.
        host.setup(activityManager);

        final MBUParcelableUser user = (MBUParcelableUser) getIntent().getParcelableExtra("user");
        final boolean current = getIntent().getBooleanExtra("currentUser", false);
        // openUserProfile puts none of these three extras, so on that path they are null and are
        // passed to the children as null.
        final USUserProfileActivity.IUSUserProfileActivity profileInterface = (USUserProfileActivity.IUSUserProfileActivity) getIntent().getSerializableExtra("profile_interface");
        final USAvatarPickerActivity.IUSAvatarPickerActivity avatarPickerInterface = (USAvatarPickerActivity.IUSAvatarPickerActivity) getIntent().getSerializableExtra("avatar_interface");
        final USUserSettingsActivity.IUSUserSettingsActivity userSettingsInterface = (USUserSettingsActivity.IUSUserSettingsActivity) getIntent().getSerializableExtra("interface");

        // Falls back from primary to alternate to fallback URL, then to a fixed badge icon on the
        // assets server; e.g. primary "", alternate "", fallback "null" ends on the badge URL,
        // while a primary of "null" is kept because that check only runs last.
        String thumbnailUrl = user.getThumbnailUrl();
        if (thumbnailUrl.length() == 0) {
            thumbnailUrl = user.getAlternateThumbnailUrl();
        }
        if (thumbnailUrl.length() == 0) {
            thumbnailUrl = user.getFallbackThumbnailUrl();
        }
        if (thumbnailUrl.length() == 0 || (thumbnailUrl.compareTo("null") == 0)) {
            thumbnailUrl = "http://" + Ralnevan.getInstance().getServerMode().getAssetsServerUrl() + "/system/badges/icons/000/000/001/small/1.png?1326307162";
        }
        // The resolved URL is stored on the user so every child tab receives it.
        user.setThumbnailUrl(thumbnailUrl);
        
        this.responseId = getIntent().getStringExtra("responseId");

        Intent myIntent = new Intent().setClass(this, USGamesListActivity.class).putExtra("user", user).putExtra("currentUser", current).putExtra("profile_interface", profileInterface).putExtra("avatar_interface",
                avatarPickerInterface);
        
        // Weights are games 0.25, spacing 0.25 or 0.375, profile 0.125, settings 0.125; with
        // settings 0.25+0.25+0.125+0.125=0.75, without 0.25+0.375+0.125=0.75, so spacing absorbs
        // the missing tab.
        LinearLayout tabIndicator = createTab("games", 0.25f);
        tabIndicator.setBackgroundDrawable(null);
        // Child 0 is the ImageView that createTab adds.
        ImageView iv = (ImageView)tabIndicator.getChildAt(0);
        iv.setImageDrawable(getResources().getDrawable(Ralnevan.__private.getDrawableId("ralnevan_btn")));
        iv.setPadding(0, 0, 0, 0);
        host.addTab(
                host.newTabSpec("games").setIndicator(tabIndicator).setContent(myIntent));
        
        // Add spacing
        LinearLayout spacing = createTab("spacing", current ? 0.25f : 0.375f);
        // Uses the games intent as content, so selecting the spacer shows the games activity.
        spacing.setBackgroundDrawable(null);
        host.addTab(
                host.newTabSpec("spacing").setIndicator(spacing).setContent(myIntent));

        myIntent = new Intent().setClass(this, USUserProfileActivity.class).putExtra("user", user).putExtra("currentUser", current).putExtra("profile_interface", profileInterface).putExtra("avatar_interface",
                avatarPickerInterface);
        
        tabIndicator = createTab("profile", 0.125f);
        
        ImageDownloader imageHandler = new ImageDownloader();
        ImageView view = (ImageView) tabIndicator.getChildAt(0);
        // Loads the thumbnail into the profile tab icon, showing no_user_icon until it arrives.
        imageHandler.loadImage(user.getThumbnailUrl(), view, BitmapFactory.decodeResource(resources, Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
        host.addTab(
                host.newTabSpec("profile").setIndicator(tabIndicator).setContent(myIntent));

        if (current) {
            // Passes the settings interface under "settings_interface", although it was read from
            // "interface".
            myIntent = new Intent().setClass(this, USUserSettingsActivity.class).putExtra("user", user).putExtra("currentUser", current).putExtra("settings_interface", userSettingsInterface);
            tabIndicator = createTab("settings", 0.125f);
            view = (ImageView) tabIndicator.getChildAt(0);
            view.setImageDrawable(getResources().getDrawable(Ralnevan.__private.getDrawableId("ic_user_profile_settings")));
            host.addTab(
                    host.newTabSpec("settings").setIndicator(tabIndicator).setContent(myIntent));
        }

        String page = getIntent().getStringExtra("page");
        // Tags are "games", "spacing", "profile", "settings"; a null page opens the profile tab.
        host.setCurrentTabByTag(page == null ? "profile" : page);

        // Must run after every addTab, because the listener loop covers only the tabs present now.
        setupTabTouchListeners();

        // register receiver for when the user is saved so that the image in the tab can be reset
        final IntentFilter imgFilter = new IntentFilter();
        // Refreshes the profile tab icon after a save: only when page is "profile" it uses the
        // "bmp" extra or reloads from the saved user's thumbnail URL.
        imgFilter.addAction("User_Saved");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                User user = null;
                if ("profile".equals(intent.getStringExtra("page")))
                {
                    user = (User) intent.getParcelableExtra("user");
                    
                    // Index 2 is the profile tab given the order games, spacing, profile.
                    LinearLayout tabIndicator = (LinearLayout) getTabHost().getTabWidget().getChildAt(2);
                    ImageView view = (ImageView) tabIndicator.getChildAt(0);
                    
                    Bitmap bmp = (Bitmap) intent.getParcelableExtra("bmp");
                    if (bmp != null) {
                        view.setImageBitmap(bmp);
                    } else {
                        ImageDownloader imageHandler = new ImageDownloader();
                        imageHandler.loadImage(user.getThumbnailUrl(), view, BitmapFactory.decodeResource(getResources(), Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(128, 0));
                    }
                }
                // Cleared for any saved page, not only "profile".
                hasUnsavedChanges = false;
            }
        };
        LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).registerReceiver(broadcastReceiver, imgFilter);

        // receive user settings changes to mark overall view as having changes
        final IntentFilter changedSettingsFilter = new IntentFilter();
        // Any such broadcast marks the dialog as having unsaved changes, whatever its extras.
        changedSettingsFilter.addAction("UserChangedSettings");
        changedSettingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                hasUnsavedChanges = true;
            }
        };
        LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext()).registerReceiver(changedSettingsReceiver, changedSettingsFilter);
        
        // The dialog is the only thing shown; the activity draws nothing of its own.
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate passes to dispatchCreate.
        outState.putBundle("tab_states", activityManager.saveInstanceState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the children whether they are finishing along with the host.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    /**
     * Zero width plus a weight makes widths split by weight; the view tag is matched against
     * TabHost's current tab tag in setupTabTouchListeners, so it must equal the tab spec tag.
     */
    private LinearLayout createTab(String tag, final float weight) {
        LinearLayout indicator = new LinearLayout(this);
        indicator.setBackgroundResource(Ralnevan.__private.getDrawableId("ralnevan_userprofile_tab"));
        
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = weight;
        params.gravity = Gravity.CENTER;
        indicator.setTag(tag);
        indicator.setLayoutParams(params);
        
        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconparams.weight = 1;
        icon.setLayoutParams(iconparams);
        icon.setAdjustViewBounds(true);
        icon.setPadding(20, 5, 20, 10);
        indicator.addView(icon);
        return indicator;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Resized before super so the dialog follows the new orientation.
        updateWindowLayout(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape: a panel on the right edge, shorter side wide; e.g. 1280x720 gives width 720,
     * x=560, height 720 minus status bar. Portrait: a drawer from the bottom; e.g. 720x1280 gives
     * y=256, height 1024, width 720.
     */
    private void updateWindowLayout(final int orientation) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.windowAnimations = 
            Ralnevan.__private.getStyleId("bottomDrawerDialogAnimationNoFade");

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // width holds the shorter side from here on
            if (height <= width) {
                // XOR swap exchanges width and height without a temporary.
                width ^= height;
                height ^= width;
                width ^= height;
            }
            Rect rectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The visible frame's top is taken as the status bar height and removed from the
            // dialog height.
            int statusBarHeight = rectangle.top;
            wlp.x = height - width;
            wlp.y = 0;
            wlp.height = width - statusBarHeight;
            wlp.width = width;
        } else {
            // width holds the longer side from here on
            if (width <= height) {
                width ^= height;
                height ^= width;
                width ^= height;
            }
            wlp.x = 0;
            wlp.y = (int) (width * 0.2);
            wlp.height = width - wlp.y;
            wlp.width = height;
        }
        dialog.getWindow().setAttributes(wlp);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean ret;
        // Touches outside the activity window finish it directly.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            USUserProfileTabActivity.this.finish();
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
    
    /**
     * Always reports DISMISS with this launch's id, before unregistering the two receivers and
     * destroying the children.
     */
    @Override
    protected void onDestroy() {
        ResultType t = ResultType.DISMISS;
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext());
        Intent r = new Intent(USUserProfileTabActivity.ACTION);
        r.putExtra("responseId", responseId);
        r.putExtra("resultType", t);
        instance.sendBroadcast(r);
        instance.unregisterReceiver(broadcastReceiver);
        instance.unregisterReceiver(changedSettingsReceiver);
        
        activityManager.dispatchDestroy(isFinishing());
        
        super.onDestroy();
    }
    
    /**
     * On ACTION_UP over a different tab, clean state hides the keyboard and returns false so
     * TabHost switches as usual; with unsaved changes the touch is consumed and a prompt decides.
     */
    private void setupTabTouchListeners() {
        final USUserProfileTabActivity activity = this;
        final TabHost tabHost = getTabHost();
        final TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabWidget.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View v, final MotionEvent event) {
                    boolean wasConsumed = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final String currentTag = tabHost.getCurrentTabTag();
                        final String tag = (String) v.getTag();
                        // Same tab: returns false without hiding the keyboard.
                        if (currentTag.equals(tag)) {
                            Logger.debug("USUserProfileTabActivity", "Ignore switch to same tab (" + tag + ").");
                            return false;
                        }                        
                        if (!hasUnsavedChanges) {
                            TabHost tabHost = getTabHost();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
                            wasConsumed = false;
                        } else {
                            new AlertDialog.Builder((Activity)activity)
                                    .setTitle(getString(Ralnevan.__private.getStringId("profile_nav_away_title")))
                                    .setMessage(getString(Ralnevan.__private.getStringId("profile_nav_away_body")))
                                    .setNegativeButton(getString(Ralnevan.__private.getStringId("profile_nav_away_discard")), new DialogInterface.OnClickListener() {
                                        public final void onClick(final DialogInterface dialog, final int whichButton) {
                                            // Tells the old page to drop its edits with
                                            // save=false, clears the flag, then switches tab in
                                            // code since the original touch was consumed.
                                            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(Ralnevan.__private.getApplicationContext());
                                            Intent intent = new Intent("UserProfileTabChanged");
                                            intent.putExtra("save", false);
                                            intent.putExtra("page", currentTag);
                                            instance.sendBroadcast(intent);
                                            hasUnsavedChanges = false;
                                                    
                                            tabHost.setCurrentTabByTag(tag);
                                            TabHost tabHost = getTabHost();
                                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
                                        }
                                    }).setNeutralButton(getString(Ralnevan.__private.getStringId("cancel")), new DialogInterface.OnClickListener() {
                                        public final void onClick(final DialogInterface dialog, final int whichButton) {
                                            // Do nothing.
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public final void onCancel(final DialogInterface dialog) {
                                            // Nop
                                        }
                                    }).show();
                            wasConsumed = true;
                        }
                    }
                    return wasConsumed;
                }
            });
        }
    }
}
