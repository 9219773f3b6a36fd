/*
 * Drives the game's WebView from native code by inspecting each navigation when it starts, when it
 * finishes, and when the page tries to load a URL. URLs that carry query-style keys at load start
 * trigger sounds, slide the header in or out, or request update info. Each finished page gets a
 * fresh window.sphybrid object, every registered command's script and an onSPHybridReady event.
 * Navigations to the sphybrid scheme go through the CommandExecutor registry, and other prefixed
 * URLs open sound, mail, browser or in-app web screens instead of loading. The webView field and
 * the header and click-sound flags carry state between these callbacks across page loads.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.ww.a804.RAGNABREAK_Android.command.CommandExecutor;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.OpenFriendPickerCommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.PurchaseItemCommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.SetEnterButtonEnabledCommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.ShowBalanceButtonCommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.ShowBankUICommand;
import com.ralnevan.ww.a804.RAGNABREAK_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFWebView;

public class WGFWebViewClient extends WebViewClient {
    private static String TAG = "WGFWebViewClient";
    private WebGameFrameworkActivity activity;
    /**
     * Maps command paths to handlers. It is filled by registerCommand during construction and also
     * builds the injected command script.
     */
    protected CommandExecutor commandExecutor;

    /**
     * Set on every onPageStarted and used by both JS dispatch methods, so those calls need a page
     * to have started first.
     */
    private WGFWebView webView;
    /**
     * Version name from this app's package info, injected into the page as the return value of
     * getAppVersion.
     */
    private String appVersion;
    
    /**
     * Armed in onPageFinished and consumed at the next onPageStarted. The click sound therefore
     * plays once per navigation that follows a finished page, and never on the very first load.
     */
    private boolean playingClickSeOK; // 汎用クリック音
   
    /**
     * Tracks whether the header is shown, so headerMoveIn and headerMoveOut are only called on a
     * real change of state.
     */
    private boolean headerFlg; // ゲームヘッダ

    public WGFWebViewClient(WebGameFrameworkActivity activity) {
        super();
        this.activity = activity;
        commandExecutor = new CommandExecutorImpl(activity);
        // The executor must exist before registerCommand fills it; subclasses can override
        // registerCommand to add or replace handlers.
        registerCommand(commandExecutor);
        loadAppVersion();
        playingClickSeOK = false;
        headerFlg = false;
    }

    /**
     * Each path must equal the URI path that the command's JS interface navigates to, because
     * CommandExecutorImpl looks handlers up by that path. Registering the same path twice keeps
     * the later handler.
     */
    protected void registerCommand(CommandExecutor cmdexec){
        cmdexec.register("/reauthorize", new ReauthorizeCommand());
        cmdexec.register("/purchase_item", new PurchaseItemCommand());
        cmdexec.register("/show_bank_ui", new ShowBankUICommand());
        cmdexec.register("/show_balance_button", new ShowBalanceButtonCommand());
        cmdexec.register("/open_friend_picker", new OpenFriendPickerCommand());
        cmdexec.register("/set_enter_button_enabled", new SetEnterButtonEnabledCommand());
    }

    protected WebGameFrameworkActivity getActivity() {
        return activity;
    }

    /*
     * ページ読み込み時の処理
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted: " + url);

        // The cast assumes every view served by this client is a WGFWebView.
        webView = (WGFWebView) view;

        activity.getGameViewController().showProgressView();
        
        // Hook URL SOUND SE Start
        if (playingClickSeOK) {
            activity.soundController.playController("sound:PLAY_SOUND_KEY?id=31&channel=1&loop=0");
            playingClickSeOK = false;
        }
        
        // Hook URL ゲーム内サウンド再生（ID=?,ch=?,loop=?）
        if (url != null && url.indexOf(CommandExecutor.HOOK_GET_SOUND) != -1) {
            // pflg is the integer that getIntHookParam reads after gsound=. A value of 0 plays
            // sound gsid on channel gsch with loop flag gslp, 1 stops channel gsch, and any other
            // value does nothing. For example, gsound=0&gsid=5&gsch=2&gslp=1 builds
            // sound:PLAY_SOUND_KEY?id=5&channel=2&loop=1.
            int pflg = activity.getIntHookParam(url, CommandExecutor.HOOK_GET_SOUND, "&");
            if (pflg == 0) {
                int sid, player, loopInt;
                sid = activity.getIntHookParam(url, "gsid=", "&");
                player = activity.getIntHookParam(url, "gsch=", "&");
                loopInt = activity.getIntHookParam(url, "gslp=", "&");
                String sound = "sound:PLAY_SOUND_KEY?id=" + sid + "&channel=" + player + "&loop=" + loopInt;
                activity.soundController.playController(sound);
            }
            if (pflg == 1) {
                int player;
                player = activity.getIntHookParam(url, "gsch=", "&");
                String sound = "sound:PLAY_STOP_SOUND_KEY?channel=" + player;
                activity.soundController.playController(sound);
            }
        }
        
        // ヘッダー
        if (url != null && url.indexOf(CommandExecutor.HOOK_GET_HEADER) != -1) {
            // gheader=0 shows the header and gheader=1 hides it, each only when the flag records
            // the opposite state.
            int hidePlace = activity.getIntHookParam(url, CommandExecutor.HOOK_GET_HEADER, "&");
            if (hidePlace == 0 && !headerFlg) {
                //　ウィンドウ表示
                activity.getGameViewController().headerMoveIn(3000);
                headerFlg = true;
            }
            if (hidePlace == 1 && headerFlg) {
                //　ウィンドウ非表示
                activity.getGameViewController().headerMoveOut(3000);
                headerFlg = false;
            }
        } else if (url != null && url.indexOf(CommandExecutor.HOOK_TUTORIAL) == -1 && url.indexOf(CommandExecutor.HOOK_CREATECHARACTER) == -1 && url.indexOf(AppConfig.getGameTopURL()) == -1) {
            // チュートリアル画面、キャラ作成画面、ゲームトップ以外で表示
            if (!headerFlg) {
                //　ウィンドウ表示
                activity.getGameViewController().headerMoveIn(3000);
                headerFlg = true;
            }
        }
        
        // 更新確認
        if (url != null && url.indexOf(CommandExecutor.HOOK_UPDATE_INFO) != -1) {
            // Only gupdate=1 starts the update-info request; other values are ignored.
            int needUpdate = activity.getIntHookParam(url, CommandExecutor.HOOK_UPDATE_INFO, "&");
            if (needUpdate == 1) {
                activity.updateInfoConnect.getUpdateInfoConnect();
            }
        }
    }

    /*
     * ページ読み込み終了時の処理
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Clears the progress view, balance button and enter-button state left by the previous
        // page before any script runs.
        activity.getGameViewController().hideProgressView();
        activity.getGameViewController().hideBalanceButton();
        activity.getGameViewController().setEnterButtonEnabled(false);

        // Injection must come before the ready event, so listeners for onSPHybridReady already
        // find window.sphybrid and the command functions.
        setupElements((WGFWebView) view);

        dispatchSPHybridReady();
        
        playingClickSeOK = true;
    }

    /*
     * URL ロード時の挙動ハンドラ
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading: " + url);
        // Returning true tells the WebView the app has handled the URL and it must not load it.
        // Only the final branch lets the default behaviour decide.
        boolean result = true;
        
        // The branches use prefix matches, so their order matters. An unknown sphybrid path is
        // only logged, and the URL is still kept from loading.
        if (url != null && url.startsWith(CommandExecutor.SCHEME)) {
            try {
                commandExecutor.execute(url);
            } catch (UnsupportedCommandException e) {
                Log.i(TAG, "Unsupported sphybrid command: " + url);
            }
        } else if (url != null && (url.startsWith(CommandExecutor.HOOK_SOUND))) {
            activity.soundController.playController(url);
        } else if (url != null && (url.startsWith(CommandExecutor.HOOK_WEB_ACCESS))) {
            String accessUrl = WebGameFrameworkActivity.getStringHookParam(url, "url=", null);
            activity.changeActivityWebView(accessUrl, 2);
        } else if (url != null && url.startsWith(CommandExecutor.HOOK_MAIL_TO)) {
            // The address is read between mailto: and ?, and the subject and body are each read up
            // to the next &.
            String mAddress = WebGameFrameworkActivity.getStringHookParam(url, "mailto:", "?");
            String subject = WebGameFrameworkActivity.getStringHookParam(url, "subject=", "&");
            String body = WebGameFrameworkActivity.getStringHookParam(url, "body=", "&");
            activity.changeActivityMailTo(mAddress, subject, body);
        } else if (url != null && url.startsWith(CommandExecutor.HOOK_TWITTER)) {
            // Sends the whole URL to the in-app web view with mode 1, whereas webaccess links pass
            // only their url= value with mode 2.
            activity.changeActivityWebView(url, 1);
        } else if (url != null && url.startsWith(CommandExecutor.HOOK_BROWSER)) {
            String browserUrl = WebGameFrameworkActivity.getStringHookParam(url, "url=", null);
            activity.changeActivityBrowser(browserUrl);
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    public void setupElements(WGFWebView webView) {
        // The frame size at page finish is baked into the script as constants, so later size
        // changes only show up after the next page load.
        int windowWidth = activity.getGameViewController().getFrameView().getWidth();
        int windowHeight = activity.getGameViewController().getFrameView().getHeight();

        // Recreates window.sphybrid on every page load, replacing any earlier object. The command
        // scripts injected next add functions to this object, so it must be created first.
        webView.invokeJS("window.sphybrid = {};" +
                "window.sphybrid.callbackRegistry = [];"+
                "window.sphybrid.ErrorCodes = {};" +
                "window.sphybrid.ErrorCodes.PURCHASING_FAILED = "+PurchaseItemCommand.ERROR_CODE_PURCHASING_FAILED + ";" +
                "window.sphybrid.ErrorCodes.PURCHASING_CANCELED = "+PurchaseItemCommand.ERROR_CODE_PURCHASING_CANCELED + ";" +
                "window.sphybrid.getAppVersion = function(){ return '" + appVersion + "'; };" +
                "window.sphybrid.getWindowWidth = function(){ return " + windowWidth  + "; };" +
                "window.sphybrid.getWindowHeight = function(){ return " + windowHeight + "; };");
        // Holds every registered command's script concatenated in HashMap order.
        String jsInterface = commandExecutor.getJSInterfaces();
        webView.invokeJS(jsInterface);
    }

    /**
     * Fires a synthetic touchend on window.sphybrid.enterButton when the page has defined one, and
     * does nothing otherwise.
     */
    public void dispatchEnterButtonEvent() {
        webView.invokeJS(
"(function(){" +
" if(window.sphybrid && window.sphybrid.enterButton) {" +
"   var touchEvent = document.createEvent(\"MouseEvents\");" +
"   touchEvent.initEvent(\"touchend\", true, true);" +
"   window.sphybrid.enterButton.dispatchEvent(touchEvent);" +
" }" +
"})();");
    }

    /*
     * document.dispatchEvent()
     */
    private void dispatchSPHybridReady() {
        // Dispatches a bubbling, cancelable onSPHybridReady event on document.
        webView.invokeJS(
"(function(){"+
"\tvar finishLoadEvent = document.createEvent(\"Event\");"+
"\tfinishLoadEvent.initEvent(\"onSPHybridReady\", true, true);"+
"\tdocument.dispatchEvent(finishLoadEvent);"+
"})();");
    }

    private void loadAppVersion(){
        try {
            String package_name = activity.getPackageName();
            PackageInfo info = activity.getPackageManager().getPackageInfo(package_name,
                    PackageManager.GET_META_DATA);
            appVersion=info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stack trace is printed and appVersion stays null, which the page then
            // receives as the text null.
            e.printStackTrace();
        }
    }

}
