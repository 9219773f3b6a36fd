/*
 * Hosts a web page in a themed Dialog over a host Activity and reports one result back by local
 * broadcast. The constructor copies the page table, formats each URL with a random cache-buster
 * and picks a presentation style from the current orientation. onCreate builds the dialog (shown,
 * then hidden) and calls presentPage. presentPage shows a progress fragment, pings the URL on a
 * worker thread and, back on the UI thread, either shows the document at once or waits up to 60
 * seconds for onDocumentLoaded. setResult keeps only the first result and dismisses the dialog;
 * the dismiss listener then calls broadcastResult, which sends the array with responseId and calls
 * listener.onClose.
 */
package com.ralnevan.global.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.util.FragmentHelper;
import com.ralnevan.ww.android.util.MessageDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint for enabling JavaScript is suppressed because createDialog and showDocument both turn it on
 * for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class RalnevanWebViewActivityShard extends ActivityLifeCycleListener {
	

	private static final String TAG = "RalnevanWebViewActivity";

	/**
	 * onOpen runs at the start of every onCreate and onClose at the end of every broadcastResult,
	 * so each open is paired with one close per broadcast.
	 */
	public interface ShardListener {
		void onOpen();
		void onClose();
		
	}
	/**
	 * Never null after construction; a no-op listener is put in when none is given.
	 */
	private ShardListener listener = null;

	private Activity activity = null;
	private WebView webView = null;
	/**
	 * Echoed into every result broadcast under the extra "responseId" so receivers can match a
	 * result to its request.
	 */
	private String responseId = null;
	/**
	 * First-result guard for setResult; onCreate resets it so each new session can report once.
	 */
	private boolean resultSent = false;
	private Dialog dialog = null;
	private boolean transparentBackground = false;
	private boolean canceledOnTouchOutside = true;
	private String defaultPageKey = null;
	private PresentationStyle presentationStyle = null;
	private PresentationStyle landscapeStyle = null;
	private PresentationStyle portraitStyle = null;
	/**
	 * Set after a page load starts and re-resolved by URL in tryGoBack; tryHandleExit does nothing
	 * while it is null.
	 */
	private Page currentPage = null;
	/**
	 * The shard's own copy, holding only Page objects whose URLs were already formatted with the
	 * cache-buster.
	 */
	private HashMap<String, Page> pages = null;
	/**
	 * Pending result array; broadcastResult substitutes the dismiss result when it is null and
	 * clears it after each broadcast.
	 */
	private ArrayList<String> result = null;
	/**
	 * The 60-second wait for the document pingback; null whenever no wait is pending.
	 */
	private Timer timeoutTimer = null;
	/**
	 * False while an internal page waits for its pingback; set true by showDocument.
	 */
	private boolean documentLoaded = false;

	private static final PresentationStyle defaultStyle = PresentationStyle.FullScreen;

	private String progressDialogTag = "ralnevan_webview_progress_dialog";
	/**
	 * Created lazily by presentPage and reused for later pages, with resetState clearing leftovers
	 * from the previous page.
	 */
	ProgressFragment progressFragment = null;


	public final WebView getWebView() {
		return webView;
	}
	
	public final Activity getActivity(){
		return activity;
	}
	
	/**
	 * A null landscape or portrait style falls back to FullScreen; the page map may hold Page or
	 * String values.
	 */
	public RalnevanWebViewActivityShard(final Activity context, String defaultPageKey,
			HashMap<String, Page> pages,
			PresentationStyle landscape, PresentationStyle portrait,
			boolean transparentBackground, 
			String responseId, boolean canceledOnTouchOutside, ShardListener listener) {
		
		this.activity = context;
		this.listener = (listener == null) ? new ShardListener() {
				public void onOpen() {
					
				}
				public void onClose() {
					
				}
				
		} : listener;
	
		if (this.activity == null) {
			Logger.warn(TAG, "Activity passed to constructor is null!");
		}

		this.defaultPageKey = defaultPageKey;
		if (this.defaultPageKey == null) {
			Logger.warn(TAG, "Default page key passed to constructor is null!");
		}

		if (landscape == null) {
			this.landscapeStyle = RalnevanWebViewActivityShard.defaultStyle;
		} else {
			this.landscapeStyle = landscape;
		}
		if (portrait == null) {
			this.portraitStyle = RalnevanWebViewActivityShard.defaultStyle;
		} else {
			this.portraitStyle = portrait;
		}
	
		
	    // Needs a non-null activity here, since its configuration decides the starting
	    // presentation style.
	    Configuration configuration = this.activity.getResources().getConfiguration();
        updatePresentationStyle(configuration.orientation);
		
		
		this.responseId = responseId;
		this.transparentBackground = transparentBackground;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		
		
		// One random value per shard, for example "cacheBuster=4821", formatted into every URL: a
		// URL such as "page.html?%1$s" becomes "page.html?cacheBuster=4821", while a URL with no
		// format specifier stays unchanged.
		Random rand = new Random();
        String cache = String.format("cacheBuster=%1$d", rand.nextInt(100000));

        Iterator<String> iter = pages.keySet().iterator();
        String key = null;
        Object pageObj = null;
        Class pageClass = null;
        Page page = null;
        this.pages = new HashMap<String, Page>();

        while (iter.hasNext()) {
        key = iter.next();
        pageObj = pages.get(key);

        pageClass = pageObj.getClass();
        page = null;

        // Exact class comparison: a Page is kept as is, a String is wrapped as a Page that issues
        // a pingback, and anything else is logged and dropped.
        if (pageClass == Page.class) {
            page = (Page) pageObj;
        } else if (pageClass == String.class) {
            Logger.warn(TAG, "Page with key '" + key + "' is a string. Creating Page object for it.");
            page = new Page((String) pageObj);
        } else {
            Logger.error(TAG, "Page with key '" + key + "' is not a Page or String object. Dropping it.");
        }

        if (page != null) {
            Logger.debug(TAG, "Page with key '" + key + "' added. (Issues pingback: "+page.isInternal()+")");
            page.formatUrl(cache);
            this.pages.put(key, page);
        }
        }
    }
	//NOTE: not null
	public static String getResultAction() {

		// The action is built from RalnevanWebViewActivity's canonical name plus ".Result";
		// receivers must register for this same string to get results.
		return RalnevanWebViewActivity.class.getCanonicalName()
				+ ".Result";
	}

	/**
	 * Re-runs onCreate with no saved state and then onStart on the UI thread, which builds a new
	 * dialog and presents the default page; nothing happens if the activity is finishing.
	 */
	public final void startOnUiThread() {
			
			
			// Local copy captured by the runnable; if the activity is already finishing by the
			// time it runs, nothing is created.
			final Activity activity = this.activity;
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    if(!activity.isFinishing()){
				    	RalnevanWebViewActivityShard.this.onCreate(null, activity);
						RalnevanWebViewActivityShard.this.onStart();
				    }
				    	
				}
			});
			
		}
		
	
	
	
	/**
	 * Sends the task to the back and dismisses the shard held by WebViewShardHolder; returns what
	 * moveTaskToBack returns, and with a null context returns false without touching the shard.
	 */
	public static boolean quitApplication(Activity context) {
		RalnevanWebViewActivityShard shard = WebViewShardHolder.getShard();
		Logger.info(TAG, "Quitting application (send to back)");
		boolean ret = false;
    	if (context != null) {
    		ret = context.moveTaskToBack(true);
     		shard.setResult(buildDismissResult());
    	}
    	return ret;
    }

    /**
     * Creates the webview dialog with appropriate base theme, configuration and view object references
     */
	private Dialog createDialog() {
		Logger.debug(TAG, "Create WebView dialog with presentation style "
				+ this.presentationStyle.toString());

		// The theme name is resolved to a style resource id; a transparent background needs the
		// translucent theme so the page can show through.
		String theme = RalnevanWebViewActivityShard.this.transparentBackground ? "WebView.Translucent"
				: "WebView.Opaque";

		// The back key first steps back in WebView history; otherwise each dialog instance passes
		// back and search to super only once and swallows later presses by returning true.
		Dialog result = new Dialog(this.activity, Ralnevan.__private.getStyleId(theme)) {

					// Per-dialog flags, so every dialog built by createDialog starts with both
					// keys allowed once.
					private boolean backSent = false;
					private boolean searchSent = false;

					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {

						if ((keyCode == KeyEvent.KEYCODE_BACK)) {
							Logger.info(TAG,
									"WebView dialog onKeyDown - Back pressed");
						}

						// Navigate back in the WebView history before handling the key itself
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& tryGoBack()) {
							return true;
						}

						// Synchronized on the dialog so checking and setting a flag happen as one
						// step.
						synchronized (this) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_SEARCH:
								if (!searchSent) {
									Logger.info(TAG,
											"WebView dialog onKeyDown - Search - Send to super");
									searchSent = true;
									return super.onKeyDown(keyCode, event);
								}
								Logger.info(TAG,
										"WebView dialog onKeyDown - Search - Swallow");
								return true;
							case KeyEvent.KEYCODE_BACK:
								if (!this.backSent) {
									Logger.info(TAG,
											"WebView dialog onKeyDown - Back - Send to super");
									this.backSent = true;
									return super.onKeyDown(keyCode, event);
								}
								Logger.info(TAG,
										"WebView dialog onKeyDown - Back - Swallow");
								return true;
							default:
								Logger.info(TAG,
										"WebView dialog onKeyDown - Other - Send to super");
								return super.onKeyDown(keyCode, event);
							}
						}

					}

					@Override
					public void onBackPressed() {
						Logger.info(TAG,
								"WebView dialog onBackPressed");
						super.onBackPressed();
					}

					@Override
					public boolean onSearchRequested() {
						Logger.info(TAG,
								"WebView dialog onSearchRequested - Blocking");
						// Returning false means no search UI is started from this dialog.
						return false;
					}

					@Override
					public void cancel() {

						// When the current page can exit, its JavaScript exit handler runs and the
						// cancel is skipped; otherwise the normal cancel fires the
						// OnCancelListener below.
						if (!tryHandleExit())
							super.cancel();
					};

				};

		// Requesting a window feature has to happen before setContentView, which Android requires.
		result.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window window = result.getWindow();
		// Top-left gravity makes the x and y that fixLayout sets offsets from the top-left corner.
		window.setGravity(Gravity.TOP | Gravity.LEFT);

		
		result.setOwnerActivity(this.activity);
		result.setContentView(Ralnevan.__private.getLayoutId("ralnevan_webview"));
		result.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
		// Cancel records a dismiss result; because the dialog is set, setResult then dismisses it,
		// and the dismiss listener broadcasts.
		result.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				Logger.info(TAG, "WebView dialog onCancel");				
				setResult(buildDismissResult());
			}
		});
		// When a dialog exists this is where results leave: loading stops, the pingback timer is
		// dropped and JavaScript is turned off before broadcastResult; any dismiss broadcasts,
		// using the dismiss result if none was set.
		result.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.info(TAG, "WebView dialog onDismiss");
				RalnevanWebViewActivityShard.this.hideProgress();
				RalnevanWebViewActivityShard.this.webView.stopLoading();
				cancelTimeout();
				if (webView != null){
					webView.getSettings().setJavaScriptEnabled(false);
				}		
				
			
				RalnevanWebViewActivityShard.this.broadcastResult();
			}
		});

		this.dialog = result;
		// The WebView comes from the "ralnevan_webview" layout; if the id is missing only an error
		// is logged and no client is installed.
		this.webView = (WebView) result.findViewById(Ralnevan.__private.getViewId("contentWebView"));
		if (this.webView == null) {
			Logger.error(TAG, "Cannot find WebView with ID contentWebView");
		} else {
			WebView webView = this.webView;
			if (webView != null) {
				RalnevanWebViewClient webViewClient = new RalnevanWebViewClient(this);
				webView.setWebViewClient(webViewClient);
				
				final Activity activity = this.activity;
				// On every progress tick: hide progress if the activity is finishing, report
				// NETWORK_UNAVAILABLE if the network dropped, otherwise pass the 0 to 100 value to
				// an attached progress fragment.
				webView.setWebChromeClient(new WebChromeClient() {
				    @Override
				    public void onProgressChanged(WebView view, int newProgress) {
				        if (activity.isFinishing()) {
				            RalnevanWebViewActivityShard.this.hideProgress();
				            return;
				        }
				        
				        if (!Ralnevan.__private.isNetworkAvailable()) {
				            RalnevanWebViewActivityShard.this.hideProgress();
				            Logger.info(TAG, "Broadcast and dismiss with network unavailable message");
				           
				            setResult(buildErrorResult(ErrorMap.NETWORK_UNAVAILABLE));
				            return;
				        }
				        
				        if (progressFragment != null) {
			                if (progressFragment.isAdded()) { 
				        		Logger.debug(TAG, "ProgressDialogFragment set progress to " + newProgress);
				        		progressFragment.setProgress(newProgress);
			    		    }
			    		} 
				    }
				});

				
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

				// true also clears disk-cached files, so together with the cache-buster pages are
				// fetched fresh.
				webView.clearCache(true);
				if (transparentBackground) {
					// ARGB: 0x00000000 is fully transparent; the else branch uses opaque black.
					webView.setBackgroundColor(0x00000000);
				} else {
					webView.setBackgroundColor(0xff000000);
				}

				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// Page scripts reach the shard through the object named "JSUIWindow";
				// tryHandleExit's script calls JSUIWindow.dismissWindow on it.
				webView.addJavascriptInterface(new JSUIWindow(this), "JSUIWindow");
				webSettings.setDefaultTextEncodingName("utf-8");

				webSettings.setSupportZoom(false);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setDomStorageEnabled(true);

				RalnevanWebViewActivityShard.disableHardwareAcceleration(this.webView);
				
			} else
				Logger.error(TAG, "No WebView to configure!");
		}
		return result;
	};

	@SuppressLint("NewApi")
	private static void disableHardwareAcceleration(WebView webView) {
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					Method setLayerType = webView.getClass().getMethod(
							 "setLayerType", int.class, Paint.class);
					Logger.debug(TAG, "Disabling hardware acceleration for WebView.");
					setLayerType.invoke(webView, 1, null);// 1 ==
															// View.LAYER_TYPE_SOFTWARE
				} catch (Throwable e) {
					Logger.info(TAG, "Couldn't disable hardware acceleration", e);
				}
			} else
				Logger.info(TAG, "API level too low to disable hardware acceleration; omitting.");
		}
	}

	/**
	 * Exit handling needs a loaded document, a WebView and a current page with the pingback flag;
	 * the injected script calls the page's handleExit if defined, else dismisses the window. true
	 * tells the caller the key or cancel was consumed.
	 */
	private boolean tryHandleExit() {
		if (this.documentLoaded && (this.webView != null)
				&& (this.currentPage != null) && this.currentPage.canExit()) {
			Logger.info(TAG, "Have to exit app, handle exit");
			this.webView
					.loadUrl("javascript:(function() { if (typeof handleExit == 'function') {handleExit();} else { JSUIWindow.dismissWindow(); }})()");
			return true;
		}
		return false;
	}

	/**
	 * Reads the previous history entry's URL before goBack, then re-resolves currentPage by exact
	 * URL match. Example: history [A, B] at index 1 gives backIndex 0 and URL A; if A equals the
	 * "home" page URL, currentPage becomes that page, otherwise null. With no history it falls
	 * back to tryHandleExit.
	 */
	private boolean tryGoBack() {
		if ((this.webView != null)) {
			if (this.webView.canGoBack()) {
				WebBackForwardList history = this.webView
						.copyBackForwardList();
				int backIndex = history.getCurrentIndex() - 1;
				String url = "?";
				if (backIndex >= 0)
					url = history.getItemAtIndex(backIndex).getUrl();

				Logger.info(TAG, "WebView go back to " + url);
				this.webView.goBack();

				Iterator iter = this.pages.entrySet().iterator();
				this.currentPage = null;
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					if (((Page) entry.getValue()).getUrl2().equals(url)) {
						this.currentPage = ((Page) entry.getValue());
						break;
					}
				}
				return true;
			}
			if (tryHandleExit())
				return true;
		}
		return false;
	}

	private void updatePresentationStyle(int orientation) {
	    // Every orientation other than landscape, including undefined, uses the portrait style.
	    boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
	    if (landscape) {
	        this.presentationStyle = this.landscapeStyle;
	    } else {
	        this.presentationStyle = this.portraitStyle;
	    }
	}

	/**
	 * Does nothing until createDialog has set the dialog; the size comes from the activity's
	 * visible display frame, not the raw display.
	 */
	public final void fixLayout(int orientation) {
		this.updatePresentationStyle(orientation);

		// If window is not yet fully created, can't set layout
		if ((this.presentationStyle != null) && (this.dialog != null)) {
			Logger.debug(TAG, "Fixing layout for " + this.presentationStyle
					+ ", orientation " + orientation);

			WindowManager windowManager = this.activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			Rect rect = new Rect();
			Window window = this.activity.getWindow();
			View view = window.getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			int width = rect.width();
			int height = rect.height();

			int heightMinusNotification = height;

			int x = 0;
			int y = 0;
			int w = width;
			int h = heightMinusNotification;

			// Example at density 2.0 within a 1080 x 1920 frame: w = min(640, 1080) = 640, h =
			// min(768, 1920) = 768, x = (1080 - 640) * 0.5 = 220, y = (1920 - 768) * 0.5 = 576.
			if (this.presentationStyle == PresentationStyle.FloatingWindow) {
				// Centered 320 x 480 dp window, height scaled to 80%
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				w = Math.min((int)(320.0f * metrics.density), width);
				h = Math.min((int)(480.0f * metrics.density * 0.8f), heightMinusNotification);
				x = (int)((float)(width - w) * 0.5f);
				y = (int)((float)(height - h) * 0.5f);
			} else if (this.presentationStyle == PresentationStyle.DrawerDockTop) {
				// The drawer is docked top and takes 100% of the screen's
				// width.
				h = (int)((float)heightMinusNotification * 0.8f);
			} else if (this.presentationStyle == PresentationStyle.DrawerDockBottom) {
				// The drawer is docked bottom and takes 100% of the screen's
				// width.
				h = (int)((float)heightMinusNotification * 0.8f);
				// Example with height 1920: h = 1536 and y = 384, so the drawer ends at the bottom
				// edge.
				y = heightMinusNotification - h;
			} else if (this.presentationStyle == PresentationStyle.DrawerDockLeft) {
				// The drawer is docked left and takes 80% of the screen's
				// width.
				w = (int)((float)width * 0.8f);
			} else if (this.presentationStyle == PresentationStyle.DrawerDockRight) {
				// The drawer is docked right and takes 80% of the screen's
				// width.
				w = (int)((float)width * 0.8f);
				// Example with width 1080: w = 864 and x = 216, so the drawer ends at the right
				// edge.
				x = width - w;
			}

			Logger.debug(
						TAG,
						String.format(
								"Positioning WebView at [%4d, %4d, %4d, %4d]\n                within [   0,    0, %4d, %4d]",
								x, y, w, h, width, height));

			// Gravity is set again with the attributes so x and y stay top-left offsets.
			WindowManager.LayoutParams lp = this.dialog.getWindow()
					.getAttributes();
			lp.x = x;
			lp.y = y;
			lp.width = w;
			lp.height = h;
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			this.dialog.getWindow().setAttributes(lp);

			this.dialog
					.getWindow()
					.setWindowAnimations(
							Ralnevan.__private
									.getStyleId(this.presentationStyle
											.getAnimations()));
		}
	}

	/**
	 * Needs the dialog and WebView from createDialog; JavaScript is re-enabled after showing
	 * because the dismiss listener turns it off.
	 */
	private void showDocument() {
		// Set before the dialog appears, since tryHandleExit and onStart read it.
		this.documentLoaded = true;

		this.hideProgress();

		Configuration configuration = this.activity.getResources().getConfiguration();
		int orientation = configuration.orientation;
		this.fixLayout(orientation);

		this.dialog.getWindow().setWindowAnimations(
				Ralnevan.__private.getStyleId(this.presentationStyle.getAnimations()));
		this.dialog.show();
		this.webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Result layout is three strings: the error status ordinal, the code, the message; for example
	 * buildResultArray(-2, "No pingback from document.") gives [ordinal, "-2", "No pingback from
	 * document."].
	 */
	public static ArrayList<String> buildResultArray(int error, String message) {
		ArrayList<String> result = new ArrayList<String>();
		result.add(String.valueOf(DismissableAPIStatus.error.ordinal()));
		result.add(String.valueOf(error));
		result.add(message);
		return result;
	}

	public static ArrayList<String> buildErrorResult(ErrorMap error) {
		// The ErrorMap entry supplies both the numeric code and the localized text placed in the
		// array.
		com.ralnevan.global.android.lang.Error err = new com.ralnevan.global.android.lang.Error(error);
		return buildResultArray(err.getCode(), err.getLocalizedDescription());
	}

	
	@Override
	public final void onCreate(Bundle savedInstanceState, Activity activityParam) {
		listener.onOpen();
	    
	    super.onCreate(savedInstanceState, activityParam);
	    
	    Logger.debug(TAG, "onCreate");
	
		if (!Ralnevan.__private.isNetworkAvailable()) {
			Logger.info(TAG, "Broadcast and dismiss with network unavailable message");
			if (this.resultSent) {
				this.dialog = null;
			}
			this.resultSent = false;
	        setResult(RalnevanWebViewActivityShard.buildErrorResult(ErrorMap.NETWORK_UNAVAILABLE));
	
		} else {
			Logger.debug(TAG, "Transparent background: "+this.transparentBackground);
	
			this.dialog = this.createDialog();
			this.dialog.show();
			this.dialog.hide();
	
			if (this.defaultPageKey != null) {
				Logger.debug(TAG, "Default page key: "+this.defaultPageKey);
				presentPage(this.defaultPageKey);
	
			}
			
	
			// Reset after presentPage starts; the page outcome arrives later on the UI thread, so
			// it can still be reported.
			this.resultSent = false;
		}
	}

	@Override
	public final void onStart() {
		Logger.debug(TAG, "onStart. Document loaded: "+this.documentLoaded+". Has network: "+Ralnevan.__private.isNetworkAvailable()+".");
		super.onStart();

		// Before a document has loaded, a lost network ends the session; setResult ignores this if
		// a result was already sent.
		if( !this.documentLoaded && !Ralnevan.__private.isNetworkAvailable()){
            Logger.info(TAG, "Broadcast and dismiss with network unavailable message");
            this.setResult(RalnevanWebViewActivityShard.buildErrorResult(ErrorMap.NETWORK_UNAVAILABLE));
		}
	}
	

	public static ArrayList<String> buildDismissResult() {
		// Dismiss layout is two entries: the dismiss status ordinal and a null.
		ArrayList<String> result = new ArrayList<String>();
		result.add(String.valueOf(DismissableAPIStatus.dismiss.ordinal()));
		result.add(null);
		return result;
	}
	/**
	 * Only the first call per session counts. With a dialog the broadcast happens in its dismiss
	 * listener; without one it is sent here.
	 */
	public final void setResult(ArrayList<String> array) {
		if (!this.resultSent) {
			this.resultSent = true;
			this.result = array;
			if (this.dialog != null) {
				this.dialog.dismiss();
			}else{
				broadcastResult();
			}
		}
	}
	

	/**
	 * Also cancels the pingback timer, so a timeout cannot fire after a result is out; the
	 * broadcast goes through LocalBroadcastManager on the Ralnevan context, so only in-process
	 * receivers get it.
	 */
	public final void broadcastResult() {
		this.cancelTimeout();
		
		if (this.result == null) {
			this.result = buildDismissResult();
		}
		Logger.debug(TAG, "Broadcasting array to receivers.");
		
		Intent intent = new Intent(getResultAction());
		intent.putExtra("responseId", this.responseId);
		intent.putStringArrayListExtra("array", this.result);
		LocalBroadcastManager.getInstance(Ralnevan.__private.getContext()).sendBroadcast(intent);
		this.result = null;
		
		listener.onClose();
		
		
	}
	

	/**
	 * Needs the page table and WebView; an unknown key only logs. Network failure shows a message
	 * and sets no result; other ping failures report -1 "Invalid URL response.".
	 */
	public final void presentPage(final String key) {
		final Activity pageActivity = this.activity;

		if (this.pages == null) {
			Logger.error(TAG, "Cannot present page. Page table is null.");
		} else if (this.webView == null) {
			Logger.error(TAG, "Cannot present page. WebView is null.");
		} else {
			final Page page = this.pages.get(key);
			final String url = page == null ? null : page.getUrl2();
			if (url != null) {
				final WebView webView = this.webView;

				if (this.progressFragment == null) {
					this.progressFragment = new ProgressFragment(this.activity);
				}
				this.progressFragment.resetState();
				this.progressFragment.setCancelable(false);

                if (progressFragment != null) {
                	if(!progressFragment.isAdded()){
                		 Logger.info(TAG, "ProgressDialogFragment show");
                		 this.progressFragment.show(FragmentHelper.getFragmentManagerForActivity(this.activity), progressDialogTag);
                		
                	}
                } 
				
				// The ping does network I/O, so it runs on a new thread and every state change is
				// posted back to the UI thread.
				new Thread(new Runnable() {
					public void run() {
						final PingUrlResult result = RalnevanWebViewActivityShard.this.pingUrl(url);
						pageActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (result.isSuccess()) {
                                	// Drops any timer from an earlier page before a new wait may
                                	// start.
                                	RalnevanWebViewActivityShard.this.cancelTimeout();
								
									if (page.isInternal()) {
										RalnevanWebViewActivityShard.this.documentLoaded = false;
										
										final Activity timerActivity = RalnevanWebViewActivityShard.this.activity;
										// java.util.Timer runs its task on its own thread, so
										// expiry posts setResult back to the UI thread.
										RalnevanWebViewActivityShard.this.timeoutTimer = new Timer("waitForDocumentReady");
	
										RalnevanWebViewActivityShard.this.timeoutTimer.schedule(new TimerTask() {
											public void run() {
												
													Logger.error(TAG, "Document failed to load (no pingback (via JSUIWindow.documentLoaded()))");
													timerActivity.runOnUiThread(new Runnable() {
													public void run() {
														RalnevanWebViewActivityShard.this.setResult(RalnevanWebViewActivityShard.buildResultArray(-2, "No pingback from document."));
														
													}
												});
												
											}
										}, 60000);
									} else {
										RalnevanWebViewActivityShard.this.showDocument();
									}

									// isExternal is the negation of isInternal, so an external
									// page is shown at once and opened outside the app, while an
									// internal page loads here and waits for its pingback.
									if (page.isExternal()) {
										RalnevanWebViewClient.openExternalLink(RalnevanWebViewActivityShard.this.webView
												.getContext(), url);
									} else {
										RalnevanWebViewActivityShard.this.webView
												.loadUrl(url);
									}

									Logger.debug(TAG, "Load page with key '" + key + "'. URL: "+url);

									// Recorded only on success, so tryHandleExit and tryGoBack see
									// the page actually loaded.
									RalnevanWebViewActivityShard.this.currentPage = page;
								} else if (result.isNetworkFailure()) {
									RalnevanWebViewActivityShard.this.hideProgress();
									MessageDialog.create(pageActivity, Ralnevan.__private.getString("no_network_message")).show();
								} else {
									RalnevanWebViewActivityShard.this.hideProgress();

									Logger.error(TAG, "Page with key '" + key
											+ "' gave invalid response. URL: "+url);
									RalnevanWebViewActivityShard.this.setResult(RalnevanWebViewActivityShard
											.buildResultArray(-1,
													"Invalid URL response."));
								}
							}
						});
					}
				}).start();
			} else {
				Logger.error(TAG, "Cannot present page. No page with key '" + key
						+ "' found.");
			}
		}
	}

	/**
	 * Safe to call repeatedly; nulling the field marks that no wait is pending.
	 */
	private void cancelTimeout() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}

	/**
	 * Entry point for the page's ready signal: stopping the timer first keeps the 60-second error
	 * from following a page that did load.
	 */
	public final void onDocumentLoaded() {
		Logger.debug(TAG, "Document loaded pingback received.");

		cancelTimeout();

		showDocument();
	}

	/* package */final void hideProgress() {
		// Acts only while the fragment is attached; the fragment itself may defer the dismiss
		// while paused.
		if (this.progressFragment != null) {
            if (this.progressFragment.isAdded()) {
            	Logger.info(TAG, "ProgressDialogFragment hide");
           		this.progressFragment.dismiss();
		    }
		}
	}

	/**
	 * A URL plus one flag: isInternal and canExit both return it and isExternal its negation, so a
	 * pingback page loads in the WebView, is awaited and may run an exit handler.
	 */
	public static class Page implements Parcelable {
		private String url = "";

		private boolean issuesPingback = true;

		public Page(String url, boolean issuesPingback) {
			this.url = url;
			this.issuesPingback = issuesPingback;
		}

		public Page(String url) {
			this(url, true);
		}

		public String getUrl2() {
			return this.url;
		}
		public boolean isInternal(){
			return this.issuesPingback;
		}
		public boolean canExit() {
			return this.issuesPingback;
		}

		public boolean isExternal() {
			return !this.issuesPingback;
		}

		/**
		 * Returns true only when formatting changed the URL; a null URL or value leaves it
		 * untouched and returns false.
		 */
		public boolean formatUrl(String cacheBusterValue) {
			boolean result = false;
			if ((this.url != null) && (cacheBusterValue != null)) {
				String newUrl = String.format(this.url, new Object[] { cacheBusterValue });

				result = !newUrl.equals(this.url);
				this.url = newUrl;
			}
			return result;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Field order must match the private Parcel constructor: URL string first, then the flag
		 * as 1 or 0.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.url);
			dest.writeInt(this.issuesPingback ? 1 : 0);
		}

		public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
			public Page createFromParcel(Parcel in) {
				return new Page(in);
			}

			public Page[] newArray(int size) {
				return new Page[size];
			}
		};

		private Page(Parcel in) {
			this.url = in.readString();
			this.issuesPingback = (in.readInt() != 0);
		}
	}

	/**
	 * Each style names an animation style resource, resolved with getStyleId when the layout is
	 * fixed or the document shown; several styles share one.
	 */
	public static enum PresentationStyle {
		FullScreen("switchBackDialogAnimation"), 
        FloatingWindow("switchBackDialogAnimation"), 
        DrawerDockBottom("bottomDrawerDialogAnimation"), 
        DrawerDockTop("topDrawerDialogAnimation"), 
        DrawerDockLeft("afterShowDialogAnimation"), 
        DrawerDockRight("switchBackDialogAnimation");

		String animations;

		PresentationStyle(String animations) {
			this.animations = animations;
		}

		public String getAnimations() {
			return this.animations;
		}
	}

	private PingUrlResult pingUrl(String u2) {
		Logger.info(TAG, "Checking HTTP response of GET " + u2.toString());

		PingUrlResult result = null;
		if (u2.startsWith("file:///")) {
			result = PingUrlResult.Success;
		} else {
			try {
				HttpURLConnection connection = null;
				Context context = this.webView.getContext();
				if (context == null) {
					Logger.info(TAG, "No Context");
					result = PingUrlResult.NoContext;
				} else {
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService("connectivity");

					if (connectivityManager == null) {
						Logger.info(TAG, "No ConnectivityManager");
						result = PingUrlResult.NoConnectivityManager;
					} else {

						NetworkInfo networkInfo = connectivityManager
								.getActiveNetworkInfo();

						if (networkInfo == null) {
							Logger.info(TAG, "No network");
							result = PingUrlResult.NetworkUnavailable;
						} else {
							if (!networkInfo.isConnectedOrConnecting()) {
								Logger.info(TAG, "Network not connected.");
								result = PingUrlResult.NetworkNotConnected;
							} else {
								URL url = new URL(u2);
								connection = (HttpURLConnection) url.openConnection();

								int responseCode;
								try {
									// setFollowRedirects is static, so it applies to every
									// HttpURLConnection in the process, and the final code after a
									// redirect is what gets checked.
									HttpURLConnection.setFollowRedirects(true);
									connection.setConnectTimeout(30000);
									connection.setReadTimeout(30000);
									connection.connect();

									responseCode = connection.getResponseCode();
								} finally {
									// Disconnects even if getResponseCode throws; the exception
									// then reaches the catches below.
									connection.disconnect();
								}

								result = (responseCode >= 200)
										&& (responseCode < 300) ? PingUrlResult.Success
										: PingUrlResult.InvalidResponseCodeReturned;
								Logger.info(TAG, "Response Code for "
										+ responseCode
										+ " -> "
										+ (result == PingUrlResult.Success ? "ok"
												: "not ok"));
							}
						}
					}
				}
			} catch (IOException ex) {
				Logger.info(TAG, "Error checking HTTP response for "
						+ u2.toString(), ex);
				result = PingUrlResult.ConnectToUrlFailed;
			} catch (Exception ex) {
				Logger.info(TAG, "Exception when validating url " + u2 + "\n", ex);
				result = PingUrlResult.GeneralException;
			}
		}
		return result;
	}

	/**
	 * presentPage checks isSuccess and isNetworkFailure; the other predicates group the remaining
	 * failures, and GeneralException falls only under isFailure.
	 */
	protected static enum PingUrlResult {
		NoConnectivityManager, NoContext, NetworkUnavailable, 
		NetworkNotConnected, Success, InvalidResponseCodeReturned, 
		ConnectToUrlFailed, GeneralException;
		
		public boolean isSuccess() {
			return this == Success;
		}

		public boolean isFailure() {
			return this != Success;
		}

		public boolean isNetworkFailure() {
			return this == NetworkUnavailable
					|| this == NetworkNotConnected;
		}

		public boolean isLocalFailure() {
			return this == NoConnectivityManager || this == NoContext;
		}

		public boolean isPingFailure() {
			return this == ConnectToUrlFailed
					|| this == InvalidResponseCodeReturned;
		}
	}

	/**
	 * Wraps a horizontal ProgressDialog; dismiss calls made while paused are held until onResume.
	 */
	class ProgressFragment extends DialogFragment {
	    private Context context = null;
	    private boolean started = false;
	    private boolean paused = false;
	    private boolean dismissPending = false;
	    
		public ProgressFragment(Context context) {
			this.context = context;
        }
    
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Logger.info(TAG, "ProgressDialogFragment onCreateDialog");
			// Search is swallowed both here and in the key listener below, so it cannot pass
			// through the progress dialog.
			ProgressDialog progressDialog = new ProgressDialog(this.context) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						Logger.info(TAG, "WebView - progressDialog onKeyDown - Search - Swallow");
						result = true;
					} else {
						result = super.onKeyDown(keyCode, event);
					}
					return result;
				}
			};

			progressDialog.setTitle(Ralnevan.__private.getString("please_wait"));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = false;

					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						Logger.info(TAG,
								"ProgressDialogFragment onKeyDown - Search - Swallow");
						result = true;
					}
					return result;
				}
			});

			// Not cancelable, so back cannot close it; only dismiss removes it.
			progressDialog.setCancelable(false);

	        return progressDialog;
	    }
		
		@Override
		public void onStart() {

			Logger.info(TAG, "ProgressDialogFragment onStart");

			super.onStart();

			// started is set before setProgress(0), so the bar starts at 0 once the dialog exists.
			this.started = true;

			this.setProgress(0);
		}
		
		@Override
	    public void onResume() {
	        Logger.info(TAG, "ProgressDialogFragment onResume");
	    	super.onResume();
			paused = false;
			// Completes a dismiss requested while paused.
			if (dismissPending) {
	    		dismiss();
	    	}
	    }
	    
		@Override
	    public void onPause() {
	        Logger.info(TAG, "ProgressDialogFragment onPause");
			this.paused = true;
			super.onPause();
	    }
	    
		@Override
	    public void dismiss() {
	        Logger.info(TAG, "ProgressDialogFragment dismiss");
	    	if (paused) {
	    		dismissPending = true;
	    	} else {
	    		super.dismiss();
	    	}
	    }
	    
		/**
		 * Clears a pending dismiss from the previous page so it does not close the progress shown
		 * for the next one.
		 */
		public final void resetState() {
			paused = false;
			dismissPending = false;
	    }
	    
	    public final void setProgress(int progress) {
	    	ProgressDialog progressDialog = (ProgressDialog) this.getDialog();
	    	// Before onStart or without a dialog the value is dropped, except that 100 with a
	    	// dialog present dismisses it.
	    	if ((! started) || (progressDialog == null)) {
	    		Logger.error(TAG, "ProgressDialogFragment dialog not created yet, can't set progress!");
		    	if ((progressDialog != null) && (progress == 100)) {
		    		this.dismiss();
		    	}
	    	} else {
	    		progressDialog.setProgress(progress);
	    	}
	    }
	    
	}

}
