/*
 * Builds and owns the game's single root view: a full-screen absolute layout holding a WebView, a
 * header, an optional footer and a centred loading box, plus news and menu overlays that are
 * attached only on demand. The constructor creates every view but leaves sizing to layoutWidgets,
 * which is posted to run later and scales all positions from a 480x800 reference to the real
 * display. Overlays stack in the order they are added, so setNewsInfo and setMenu add the
 * touch-swallowing mask first and their panels above it, and the del methods take them off again.
 * The remaining public methods pass page loads, button states and counts on to the WebView,
 * header, footer or activity.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.UpdateInfoConnect;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFViewRect;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFWebView;

public class GameViewController {

    private static String TAG = "DashboardViewController";
    private WebGameFrameworkActivity activity;

    private GameHeaderView headerView;
    private GameFooterView footerView;

    private WGFAbsoluteLayout frameView;
    private WGFAbsoluteLayout windowScrollView;
    private WGFWebView webView;
    private WGFWebViewClient webViewClient;
    private WGFAbsoluteLayout progressView;
    private ProgressBar progressBar;
    private BalanceButton balanceButton;

    private GameWindowView newsWindowView;
    private GameScrollView newsScrollView;
    private GameMenuView menuView;
    private GameMenuFooter menuFooterView;
    private WGFAbsoluteLayout maskView;

    /**
     * Shorter and longer side of the display in pixels, set by layoutWidgets whatever the
     * orientation; zero until it first runs.
     */
    public int W, H;
    /**
     * Display height minus the visible window frame height, recomputed on each layoutWidgets call;
     * the frame and every overlay are shortened by it.
     */
    public int statusBarHeight;
    /**
     * Scaled header height, kept so headerMoveOut can work out how far to slide the header.
     */
    public int headerViewHeight;
    /**
     * Scale factors against the 480x800 reference layout: a 720x1280 display gives WS 1.5 and HS
     * 1.6.
     */
    public float WS, HS;
    
    
    public GameViewController(final WebGameFrameworkActivity act) {
    	
        activity = act;
        frameView = new WGFAbsoluteLayout(activity);
        windowScrollView = new WGFAbsoluteLayout(activity);
        windowScrollView.setBackgroundColor(0xFFFFFF);
        webView = new WGFWebView(activity);
        webView.setWebChromeClient(new WebChromeClient());
        // The client is kept in a field so getWebViewClient returns the same instance the WebView
        // uses.
        webViewClient = new WGFWebViewClient(activity);
        webView.setWebViewClient(webViewClient);
        
        // Enables cookies for the WebView, drops expired ones and starts syncing the cookie store.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
        CookieSyncManager.getInstance().startSync();
        
        // Children of frameView draw in the order they are added, so the WebView sits at the
        // bottom and the header, footer and progress box are layered above it.
        frameView.addView(webView);
        headerView = createHeaderView();
        frameView.addView(headerView);

        // The footer exists only when configured; every later use of footerView checks for null.
        if (AppConfig.isFooterVisible()) {
            footerView = createFooterView();
            frameView.addView(footerView);
        }
        // These overlays are created here but not attached; the add methods put them into
        // frameView only when news or the menu is opened.
        newsWindowView = createWindowView();
        newsScrollView = createScrollView();
        // The news list lives inside windowScrollView, so adding or removing windowScrollView
        // shows or hides the whole list.
        windowScrollView.addView(newsScrollView.scrollView);
        menuView = createMenuView();
        menuFooterView = createMenuFooterView();

        progressView = new WGFAbsoluteLayout(activity);
        frameView.addView(progressView);
        
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
        progressView.addView(progressBar);
        
        // Both gradient stops are the same translucent black, so the progress box is a flat dark
        // square with 4-pixel rounded corners.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] { 0x66000000, 0x66000000 } );
        gradient.setCornerRadius(4);
        progressView.setBackgroundDrawable(gradient);
        
        // force receive layout callback in order to layout the root view and
        // its children properly
        frameView.post(new Runnable() {
            public void run() {
                layoutWidgets();
            }
        });

        // layoutWidgets also sizes maskView; that works only because the layout runnable above is
        // queued rather than run inline, so it reads this field after it has been assigned.
        maskView = new WGFAbsoluteLayout(activity);
        maskView.setBackgroundColor(0xCC000000);
        maskView.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event){
                // マスクビューに入力があった場合に、ウィンドウビューが閉じないようにする。
                // maskViewが入力イベントを拾ってくれればよいので、動作に関しては何も書く必要なし
                return true;
            }
        });
        
        System.gc();
    }

    protected WGFWebViewClient createWebViewClient()
    {
        return new WGFWebViewClient(activity);
    }

    protected GameHeaderView createHeaderView() {
        return new GameHeaderView(activity, this);
    }

    protected GameFooterView createFooterView() {
        return new GameFooterView(activity, this);
    }
    
    protected GameScrollView createScrollView() {
        return new GameScrollView(activity, this);
    }

    protected GameWindowView createWindowView() {
        return new GameWindowView(activity, this);
    }

    protected GameMenuView createMenuView() {
        return new GameMenuView(activity, this);
    }

    protected GameMenuFooter createMenuFooterView() {
        return new GameMenuFooter(activity, this);
    }

    /**
     * Derives all geometry from the display size and the visible window frame, then positions
     * every view; calling it again redoes the whole layout.
     */
    public void layoutWidgets() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayWidth;
        int displayHeight;
        // Width always takes the shorter side, so the layout stays portrait even when the display
        // reports landscape sizes: 1280x720 becomes W 720, H 1280.
        if (display.getHeight() < display.getWidth()) {
            displayHeight =  display.getWidth();
            displayWidth = display.getHeight();
        } else {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }

        Rect outRect = new Rect();
        Window wd = activity.getWindow();
        wd.getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Anything outside the visible frame counts here: a 1280-high display with a 1230-high
        // visible frame gives 50.
        statusBarHeight = displayHeight - outRect.height();
        Log.v(TAG, "statusBarHeight " + statusBarHeight);

        W = displayWidth;
        H = displayHeight;
        WS = W / 480.0f;
        HS = H / 800.0f;

        // With HS 1.6 the header is (int)200.0 = 200 and the footer (int)107.2 = 107; a hidden
        // footer takes 0.
        int header = (int)(125 * HS);
        int footer = AppConfig.isFooterVisible() ? (int)(67 * HS) : 0;
        // With H 1280, a 50 status bar and a 107 footer this is 1280 - 50 - 107 + 25 = 1148; the
        // WebView starts at the top behind the header, and its bottom overlaps the footer, which
        // starts at 1123.
        int webview = H - statusBarHeight - footer + 25; //25は謎
        
        frameView.setFrameRect(0, 0, W, H - statusBarHeight);
        maskView.setFrameRect(0, 0, W, H - statusBarHeight);

        // The news window is 460x450 reference units at (10, 100); at WS 1.5 and HS 1.6 that is
        // 690x720 at (15, 160).
        int newWindowX = (int)(10 * WS);
        int newWindowY = (int)(100 * HS);
        int newWindowW = (int)(460 * WS);
        int newWindowH = (int)(450 * HS);

        newsWindowView.setFrameRect(newWindowX, newWindowY, newWindowW, newWindowH);
        newsWindowView.layoutSubviews();

        // The list container is a sibling of the window in frameView, placed over it in frame
        // coordinates; its reference box lies inside the window's (10, 100, 460, 450).
        int windowScrollViewX = (int)(38 * WS);
        int windowScrollViewY = (int)(180 * HS);
        int windowScrollViewW = (int)(412 * WS);
        int windowScrollViewH = (int)(368 * HS);
        windowScrollView.setFrameRect(windowScrollViewX, windowScrollViewY, windowScrollViewW, windowScrollViewH);

        webView.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(0, 0, W, webview));
        
        headerView.setFrameRect(0, 0, W, header);
        headerView.layoutSubviews();
        headerViewHeight = header;
        headerView.animationStart(0, headerViewHeight, 0);

        //ProgressView
        int pvs = 60; //ProgressView size
        // Centres the 60-pixel box in the area below the status bar: W 720 gives x 330, and H 1280
        // with a 50 status bar gives y 585.
        int pvx = (W - pvs) / 2;
        int pvy = (H - statusBarHeight - pvs) / 2;
        progressView.setFrameRect(pvx, pvy, pvs, pvs);

        //ProgressBar (WGFAbsoluteLayout)
        int x = 4;
        int y = 4;
        // A 52-pixel bar at offset 4 leaves a 4-pixel margin on every side of the 60-pixel box.
        int size = 52;
        progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(x, y, size, size));
        
        if (footerView != null) {
            // The bottom strip ends at H - statusBarHeight, the frame's height: with H 1280, a 50
            // status bar and footer 107 it starts at y 1123.
            footerView.setFrameRect(0, H - footer - statusBarHeight, W, footer);
            footerView.layoutSubviews();
        }


        // The menu covers the whole frame, the same area as the mask.
        int newwH = H - statusBarHeight;
        if (menuView != null) {
            menuView.setFrameRect(0, 0, W, newwH);
            menuView.layoutSubviews();
        }
        if (menuFooterView != null) {
            // Reuses the footer height, so with the footer disabled the menu footer is laid out
            // with zero height.
            menuFooterView.setFrameRect(0, H - footer - statusBarHeight, W, footer);
            menuFooterView.layoutSubviews();
        }
    }
    
    /**
     * Passes the negated current scroller y: a scroller y of 30 passes -30.
     */
    public void headerMoveIn(int cnt) {
        int ny = headerView.scrollerGetCurrY();
        int vy = 0 - ny;
        headerView.animationStart(0, vy, cnt);
    }

    /**
     * Passes headerViewHeight plus the current scroller y: height 200 with a scroller y of -40
     * passes 160.
     */
    public void headerMoveOut(int cnt) {
        int ny = headerView.scrollerGetCurrY();
        int vy = headerViewHeight + ny;
        headerView.animationStart(0, vy, cnt);
    }
    
    /**
     * setContentView runs only while frameView has no parent, so repeated calls just make it
     * visible again.
     */
    public void show() {
        if (frameView.getParent() == null) {
            activity.setContentView(frameView);
        }
        frameView.setVisibility(View.VISIBLE);
    }

    public WGFWebView getWebView() {
        return webView;
    }

    public void showProgressView() {
        progressBar.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgressView() {
        progressBar.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Both top-page loaders return this so a call can be chained after construction.
     */
    public GameViewController loadGameTop() {
        loadURL(AppConfig.getGameTopURL());
        return this;
    }

    public GameViewController loadGameTopWithSessionID(String sessionID) {
        loadURL(AppConfig.getGameTopURL() + "?session_id=" + sessionID );
        return this;
    }
    
    public void setEnterButtonEnabled(boolean enabled) {
        if (footerView != null) {
            footerView.setEnterButtonEnabled(enabled);
        }
    }

    public void loadURL(String urlString)
    {
        webView.loadUrl(urlString);
    }

    /**
     * Closes any open news overlay first, so the mask and news panels are gone when the new page
     * loads.
     */
    public void newsLoadURL(String urlString)
    {
        delNewsInfo();
        webView.loadUrl(urlString);
    }

    public WGFWebViewClient getWebViewClient()
    {
        return webViewClient;
    }

    public WGFAbsoluteLayout getFrameView()
    {
        return frameView;
    }

    /**
     * The first call asks Service for a button of the rect's size asynchronously and stores and
     * attaches it only when the callback reports success; until then the field stays null. Later
     * calls reuse the stored button, making it visible and moving it to the new rect.
     */
    public void showBalanceButton(final WGFViewRect viewRect)
    {
        if (balanceButton == null) {
            Service.getBalanceButton(activity, 
                    viewRect.width, viewRect.height,
                    new Service.IGetBalanceButtonCallback() {
                        @Override
                        public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, BalanceButton result) {
                            if(status == SimpleAPIStatus.success) {
                                Log.i(TAG, "getBalanceButton Success:");
                                balanceButton = result;
                                balanceButton.setLayoutParams(viewRect.getLayoutParams());
                                frameView.addView(balanceButton);
                            }
                            if(status == SimpleAPIStatus.error) {
                                Log.e(TAG, "getBalanceButton Error:" + error.toString());
                            }
                        }
                    });
        } else {
            balanceButton.setVisibility(View.VISIBLE);
            balanceButton.setLayoutParams(viewRect.getLayoutParams());
        }
    }
    
    /**
     * Hiding keeps the button attached and stored, so showBalanceButton can reveal it again
     * without another request.
     */
    public void hideBalanceButton()
    {
        if (balanceButton != null) {
            balanceButton.setVisibility(View.INVISIBLE);
        }
    }
    
    public void updateBalanceButton()
    {
        if (balanceButton != null) {
            balanceButton.update();
        }
    }

    /**
     * Each add method checks indexOfChild first because addView throws when the view already has a
     * parent; each remove method checks likewise, so repeated closes do nothing.
     */
    public void addMaskView() {
        if(frameView.indexOfChild(maskView) == -1){
            frameView.addView(maskView);
        }
    }
    
    public void removeMaskView() {
        if(frameView.indexOfChild(maskView) != -1){
            frameView.removeView(maskView);
        }
    }
  
    public void addNewsWindowView() {
        if(frameView.indexOfChild(newsWindowView) == -1){
            frameView.addView(newsWindowView );
        }
    }
    
    public void removeNewsWindowView() {
        if(frameView.indexOfChild(newsWindowView) != -1){
            frameView.removeView(newsWindowView);
        }
    }

    /**
     * The list is built from the news count, titles and URLs only when the container is not
     * already shown, so a second call does not rebuild it.
     */
    public void addNewsScrollView(UpdateInfoConnect info){
        if(frameView.indexOfChild(windowScrollView) == -1){
            newsScrollView.createView(activity, info.newsNum, info.newsTitle, info.newsUrl);
            frameView.addView(windowScrollView);
        }
    }
    
    /**
     * Detaches the container and then clears the list, so the next addNewsScrollView builds it
     * again from the data passed in.
     */
    public void removeNewsScrollView(){
        if(frameView.indexOfChild(windowScrollView) != -1){
            frameView.removeView(windowScrollView);
            newsScrollView.removeLayout();
        }
    }
  
    public void addMenuView() {
        if(frameView.indexOfChild(menuView) == -1){
            frameView.addView(menuView);
        }
    }
    
    public void removeMenuView() {
        if(frameView.indexOfChild(menuView) != -1){
            frameView.removeView(menuView);
        }
    }

    public void addMenuFooterView() {
        if(frameView.indexOfChild(menuFooterView) == -1){
            frameView.addView(menuFooterView );
        }
    }
    
    public void removeMenuFooterView() {
        if(frameView.indexOfChild(menuFooterView) != -1){
            frameView.removeView(menuFooterView);
        }
    }

    /**
     * Add order sets the stacking: mask above the game, window above the mask, list on top, so the
     * mask takes touches everywhere except the window and list.
     */
    public void setNewsInfo(){
        addMaskView();
        addNewsWindowView();
        addNewsScrollView(activity.updateInfoConnect);
    }
    
    /**
     * Removes in the reverse order of setNewsInfo; each step does nothing for a view that is not
     * attached, so calling it with nothing open has no effect.
     */
    public void delNewsInfo(){
        removeNewsScrollView();
        removeNewsWindowView();
        removeMaskView();
    }

    /**
     * Same layering as setNewsInfo: mask first, then the full-screen menu and its footer above it.
     */
    public void setMenu(){
        addMaskView();
        addMenuView();
        addMenuFooterView();
    }
    
    public void delMenu(){
        removeMenuView();
        removeMenuFooterView();
        removeMaskView();
    }
    
    /**
     * Detaches both clients before destroying the WebView and clears the field, so getWebView
     * returns null afterwards; any exception is logged and swallowed.
     */
    public void onDestroy(){
    	try {
    		webView.stopLoading();
    		webView.setWebChromeClient(null);
    		webView.setWebViewClient(null);
    		webView.destroy();
            webView = null;
        } catch (Exception e) {
            Log.e("GameViewController", "failed in setting progress: " + e.getMessage());
        }
    }
    
    public void changeActivitySetting()
    {
        activity.changeActivitySetting();
    }

    public void changeActivityMenu()
    {
        activity.changeActivityMenu();
    }
    
    public void stopSoundAll()
    {
        activity.stopSoundAll();
    }

    public void showCommunity()
    {
        activity.showCommunity();
    }
    
    /**
     * Only newsNum is read here: any positive count turns the header's news button on, zero or
     * less turns it off.
     */
    public void updateInfoGameView(int gachaNum, int newsNum) {
        if (newsNum > 0) 
            headerView.changeNewsButton(true);
        else
            headerView.changeNewsButton(false);
    }
    
    /**
     * Player state 0 turns the footer button off and any other value turns it on; with no footer
     * the call is ignored.
     */
    public void footerButtonState(int playerState)
    {
        if (footerView == null) {
            return;
        }
        if (playerState == 0) {
            footerView.changeFooterButton(false);
        } else {
            footerView.changeFooterButton(true);
        }
    }

    /**
     * Same mapping as footerButtonState, applied to the header, which is always created.
     */
    public void headerButtonState(int playerState)
    {
        if (playerState == 0) {
            headerView.changeHeaderButton(false);
        } else {
            headerView.changeHeaderButton(true);
        }
    }
    
    public void reloadFooterNum(int num){
        if (footerView != null) {
            footerView.reloadFooterNum(num);
        }
    }

    /**
     * Stores the count in the header before asking it to refresh its display.
     */
    public void reloadNewsNum(int num){
        headerView.loadNewsNum(num);
        headerView.reloadNewsNum();
    }
}
