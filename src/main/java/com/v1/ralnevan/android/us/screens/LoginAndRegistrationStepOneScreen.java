/*
 * Builds a login-or-signup screen that lives on a navigation stack. loadView creates the widgets
 * inside a header panel, styles them and wires their listeners; layoutWidgets then places them
 * from 480x800 coordinates against the nav controller's frame. Focusing either text field, or
 * tapping forgot password, slides the panel once to a top rect. Log In sends the typed credentials
 * to the session handler. Sign Me Up validates them through a registration record shared with
 * later steps, then pushes a name-taken screen or the email confirmation step. loadView must run
 * before layoutWidgets, and layoutWidgets must run before animateToTop, which needs the top rect.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.v1.ralnevan.android.Error;
import com.v1.ralnevan.android.us.AnalyticsHelper;
import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.USRegistrationRecord;
import com.v1.ralnevan.android.us.USSessionHandler;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.DisaggregatedCredentialsHeaderView;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LoginAndRegistrationStepOneScreen extends NavigableViewController {
  private static String TAG = "LoginAndRegistrationStepOneScreen";

  private DisaggregatedCredentialsHeaderView backgroundView;

  private EditText gamernameEditText;

  private EditText passwordEditText;

  private TextView gamernameTitle;

  private Button continueLoginButton;

  private Button continueSignupButton;

  private Button forgotPasswordButton;

  /**
   * Created in loadView and filled by doRegStep or applySuggestedName; the same instance is handed
   * to the email confirmation step, so that step sees the gamer tag and password typed here.
   */
  private USRegistrationRecord registrationRecord;

  private OnLoginComplete onLoginComplete;

  /**
   * Null until layoutWidgets runs; animateToTop animates the panel to this rect.
   */
  private ViewRect backgroundViewOnTop;

  /**
   * Starts false and is set true by the first animateToTop call; nothing here resets it, so the
   * panel slides up at most once per instance.
   */
  private boolean isOnTop;

  private ImageView ralnevanLogo;

  /**
   * Only stores the callback; the widgets are created later in loadView.
   */
  public LoginAndRegistrationStepOneScreen(Activity activity,
      OnLoginComplete onLoginComplete) {
    super(activity);
    this.onLoginComplete = onLoginComplete;
    isOnTop = false;
  }

  /**
   * Lays the widgets out again on each will-push event, so sizes follow the nav controller's frame
   * at that time.
   */
  public void willPush(NavEvent e) {
    layoutWidgets();
  }

  /**
   * Runs after the push transition has finished, so the analytics event fires once the screen is
   * in place.
   */
  public void didPush(NavEvent e) {
    AnalyticsHelper.reportStartUpFlowEvent("ReachedLoginSignup");
  }

  public void layoutWidgets() {
    int W = Utils.getScreenWidth();
    int H = Utils.getScreenHeight();
    // The status bar height is subtracted below, because the view's coordinates start under the
    // bar.
    int statusBarHeight = Utils.getStatusBarHeight(mActivity);
    MLog.v(TAG, "status bar height" + statusBarHeight);

    // Scale factors from the 480x800 design size; on a 720x1280 screen, WS = 1.5 and HS = 1.6.
    double WS = W / 480.0;
    double HS = H / 800.0;

    ViewRect mainRect = navController().view().getFrameRect();
    view().setFrameRect(mainRect);
    // The resting rect is the main frame inset by scaled WVGA margins, one of them reduced by the
    // status bar height.
    ViewRect backgroundViewOnBottom = mainRect.clone().inset(
        360 * WS - statusBarHeight, 14 * HS, 4 * WS, 14 * HS);
    
    // Moves the rect up by the bar height; with a 38 px bar, a top of 200 becomes 162.
    backgroundViewOnBottom.top -= statusBarHeight; // remove status bar
                                                   // from coord system
    backgroundViewOnTop = mainRect.clone().inset(14 * WS, 14 * HS,
        350 * WS, 14 * HS);

    int BUTTON_GAP = 14;
    // Integer math: (424 - 14) / 2 = 205, so the two buttons in a row each take 205 units.
    int BUTTON_WIDTH = (424 - BUTTON_GAP) / 2;
    // 233 = 14 + 205 + 14: the right column starts one gap after the left button ends at 219, and
    // ends at 438, the right edge of the 424-wide widgets.
    int SIGNUP_BUTTON_X = BUTTON_GAP + 219;

    MLog.v(TAG, "display metrics=" + W + ":" + H);
    MLog.v(TAG, "display ratio compared to 480x800 = " + WS + ":" + HS);
    MLog.v(TAG, "mainRect=" + mainRect.toString());
    MLog.v(TAG, "WIDGET WIDTH=424");

    // rects are given in 480x800 (WVGA) coordinates
    ViewRect.applyLayoutParamsWithWVGARects(
      new HashMap<View, ViewRect>() {{
        // Double-brace initialization: an anonymous HashMap subclass fills itself in its
        // initializer, and it captures this screen to read the widget fields.
        put(gamernameTitle, new ViewRect(14, 30, 424, 80));
        put(gamernameEditText, new ViewRect(14, 117, 424, 60));
        put(passwordEditText, new ViewRect(14, 195, 424, 60));
        put(continueLoginButton,
            new ViewRect(14, 280, BUTTON_WIDTH, 60));
        put(continueSignupButton, new ViewRect(SIGNUP_BUTTON_X, 280,
            BUTTON_WIDTH, 60));
        put(forgotPasswordButton, new ViewRect(14, 350,
            BUTTON_WIDTH, 60));
        // The logo sits in the right column of the forgot-password row.
        put(ralnevanLogo, new ViewRect(SIGNUP_BUTTON_X, 350,
            BUTTON_WIDTH, 60));
      }});

    // The panel starts at the lower rect; its subviews are laid out after its frame is set.
    backgroundView.setFrameRect(backgroundViewOnBottom);
    backgroundView.layoutSubviews();
    
  }

  /**
   * Must run before layoutWidgets and loadStyles, because both use the widgets created here. Views
   * added later to a ViewGroup draw above earlier ones, so the logo is lowest.
   */
  public void loadView() {
    MLog.v(TAG, "loadView called");
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(
        mDisplayMetrics);
    MLog.v(TAG, "screenMetrics " + mDisplayMetrics.widthPixels + ":"
        + mDisplayMetrics.heightPixels);

    // The root view is sized to the full display metrics.
    setView(new UIView(getContext()));
    view().setSize(mDisplayMetrics.widthPixels,
        mDisplayMetrics.heightPixels);

    backgroundView = new DisaggregatedCredentialsHeaderView(getContext());

    ralnevanLogo = new ImageView(getContext());
    backgroundView.addView(ralnevanLogo);
    
    gamernameTitle = new TextView(getContext());
    backgroundView.addView(gamernameTitle);

    gamernameEditText = new EditText(getContext());
    backgroundView.addView(gamernameEditText);

    passwordEditText = new EditText(getContext());
    backgroundView.addView(passwordEditText);

    continueLoginButton = new Button(getContext());
    backgroundView.addView(continueLoginButton);

    continueSignupButton = new Button(getContext());
    backgroundView.addView(continueSignupButton);

    forgotPasswordButton = new Button(getContext());
    backgroundView.addView(forgotPasswordButton);
    
    // A fresh record is made each time the view is loaded.
    registrationRecord = new USRegistrationRecord();

      gamernameTitle
          .setText(Localization
              .text("Enter a username to PLAY!"));
      continueLoginButton.setText(Localization.text("Log In"));
      continueSignupButton.setText(Localization.text("Sign Me Up"));
      gamernameEditText.setHint(Localization
          .text("Username (new, existing or Plus+)"));
      passwordEditText.setHint(Localization
          .text("Password (min. 4 characters)"));
      forgotPasswordButton.setText(Localization
          .text("Forgot Password?"));

    continueLoginButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doLogin();
      }
    });

    continueSignupButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doRegStep();
      }
    });

    forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Forgot password waits for the slide-up to finish before pushing its screen; if the panel
        // is already on top, the callback runs at once.
        animateToTop(new AnimationHelper.AnimationCallback() {
          public void onComplete() {
            forgotPassword();
          }
        });
      }
    });

    // Fires on both gaining and losing focus; once the panel is on top, this call does nothing.
    gamernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean focused) {
        animateToTop(null);
      }
    });

    passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean focused) {
        animateToTop(null);
      }
    });

    // Styles, including the logo image, are applied before the panel joins the root view.
    loadStyles();
    view().addView(backgroundView);

  }

  private void loadStyles() {
    
    loadLogoImage();
    
    StyleSheets.commonElements().textBox().applyTo(gamernameEditText);
    StyleSheets.commonElements().textBox().applyTo(passwordEditText);
    StyleSheets.commonElements().standardButton().applyTo(continueLoginButton);
    StyleSheets.commonElements().standardButton().applyTo(continueSignupButton);

    gamernameTitle.setTextColor(Color.argb(255, 255, 255, 255));
    gamernameTitle.setTextSize(Utils.getDynamicFontSize(22));
    gamernameTitle.setTypeface(Typeface.DEFAULT_BOLD);
    gamernameTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    gamernameTitle.setShadowLayer(3, 0, -2, Color.BLACK);

    // The username gets a filter variation with no suggestions; the password variation masks the
    // typed characters.
    gamernameEditText
        .setInputType(InputType.TYPE_TEXT_VARIATION_FILTER
            | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    passwordEditText
        .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    forgotPasswordButton.setBackgroundColor(Color.TRANSPARENT);
    // The forgot-password link has a transparent background, blue text and one line, so it reads
    // as a link rather than a styled button.
    forgotPasswordButton.setTextColor(Color.parseColor("#4f89d5"));
    forgotPasswordButton.setTextSize(Utils.getDynamicFontSize(13));
    forgotPasswordButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    forgotPasswordButton.setMaxLines(1);
    MLog.v(TAG, "pixelsForFontSize 15" + Utils.getDynamicFontSize(15));
  }

  /**
   * If the panel is already on top, the callback runs synchronously. Otherwise a 300 ms frame
   * animation starts and the flag is set at once, so a second call during the animation runs its
   * callback immediately without waiting.
   */
  private void animateToTop(AnimationHelper.AnimationCallback callback) {
    if (isOnTop) {
      if (callback != null)
        callback.onComplete();
    } else {
      AnimationHelper.performFrameAnimation(backgroundView,
          backgroundViewOnTop, 300, callback);
      isOnTop = true;
    }
  }

  private void resetViewState() {
    // hide soft input
    InputMethodManager inputMethodManager = (InputMethodManager) getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the root view's window token to hide the soft keyboard before a dialog covers the
    // screen.
    inputMethodManager.hideSoftInputFromWindow(
        view().getWindowToken(), 0);
  }

  private void doLogin() {
    this.resetViewState();

    // The dialog is not cancelable, so it blocks input until a callback dismisses it.
    final ProgressDialog dialog = new ProgressDialog(getContext());
    dialog.setTitle("Logging in to Ralnevan");
    dialog.setMessage("Please wait...");
    dialog.setCancelable(false);
    dialog.show();

    String gamertag = gamernameEditText.getText().toString();
    String password = passwordEditText.getText().toString();

    USSessionHandler.getInstance()
        .loginWithUsernameAndPassword(
            gamertag,
            password,
            new USSessionHandler.OnLoginRequestComplete() {
              // Order on success: dismiss the dialog, hide the host, then hand the session id to
              // the caller's callback.
              public void onLoginComplete(String sessionID) {
                dialog.dismiss();
                navController().getHost().hide();
                onLoginComplete.onLoginComplete(sessionID);
              }

              // On failure the screen stays put; the error code is logged and its description is
              // shown as a toast.
              public void onError(Error error) {
                MLog.v(TAG, "Login Error " + error.getCode() + ":"
                    + error.getDescription());
                dialog.dismiss();
                Toast.makeText(getContext(), error.getDescription(),
                    Toast.LENGTH_LONG).show();
              }

              public void onLoginRequired() {

              }

            });
  }

  private void doRegStep() {

    this.resetViewState();

    final ProgressDialog mDialog = new ProgressDialog(getContext());
    mDialog.setMessage(Localization.text("Checking availability..."));
    mDialog.setCancelable(false);
    mDialog.show();

    // The current field values are copied into the shared record before validation reads them.
    registrationRecord.setGamerTag(gamernameEditText
        .getText().toString());
    registrationRecord.setPassword(passwordEditText
        .getText().toString());

    registrationRecord
        .validateFirstStep(new USRegistrationRecord.OnValidationComplete() {
          public void onFinish(ArrayList<USRegistrationRecord.RegError> errors) {
            mDialog.dismiss();
            // Only the first error is checked for suggested names; if it has them, the name-taken
            // screen is shown. Otherwise every error is toasted, so two errors give two long
            // toasts in turn.
            if (errors.size() > 0) {
              if (errors.get(0).getSuggestedNames() != null) {
                showNameTakenScreen(errors.get(0)
                    .getSuggestedNames());
              } else {
                Iterator<USRegistrationRecord.RegError> it = errors.iterator();
                while (it.hasNext()) {
                  USRegistrationRecord.RegError error = it.next();
                  Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
              }
            } else {
              MLog.v(TAG, "success validation");
              // create a third step to enter the email
              navController()
                  .pushViewController(
                      new DisaggregatedEmailConfirmation(mActivity,
                          onLoginComplete, registrationRecord));
            }
          }
        });
  }

  private void showNameTakenScreen(ArrayList<String> suggestedNames) {
    // Passes this screen, so the name-taken screen can call back into applySuggestedName.
    navController().pushViewController(
        new NameTakenScreen(mActivity, suggestedNames, this));
  }

  /**
   * Puts the chosen name in the field and the record, then pushes the email step directly, without
   * running validateFirstStep again.
   */
  public void applySuggestedName(String name) {
    gamernameEditText.setText(name);
    registrationRecord.setGamerTag(name);
    navController().pushViewController(
        new DisaggregatedEmailConfirmation(mActivity, onLoginComplete,
            registrationRecord));
  }

  private void forgotPassword() {
    // Held so the anonymous callback can reach this screen's nav controller.
    final LoginAndRegistrationStepOneScreen screen = this;
    ForgotPasswordScreen destVC = new ForgotPasswordScreen(mActivity,
        new ForgotPasswordScreen.OnComplete() {
          public void onSuccess() {
            Toast.makeText(mActivity, Localization.text("Email sent!"), Toast.LENGTH_LONG).show();
            // On success the forgot-password screen is popped, which returns to this screen; on
            // error it stays open.
            screen.navController().popViewController();
          }

          public void onError(Error error) {
            Toast.makeText(mActivity, error.getDescription(),
                Toast.LENGTH_LONG).show();
            MLog.e(TAG, "forgot password onError" + error.toString());
          }
        });
    navController().pushViewController(destVC);
  }

  public interface OnLoginComplete {
    public void onLoginComplete(String sessionID);

    public void onError(Error error);
  }
  
  /**
   * Loads the logo PNG from the app's assets. If opening it throws IOException, the trace is
   * printed and the logo shows no image.
   */
  private void loadLogoImage() {
    InputStream is;
    try {
      is = mActivity.getResources().getAssets().open("ralnevan/us/images/mobagelogotm.png");
      Bitmap bm = BitmapFactory.decodeStream(is);
      is.close();
      ralnevanLogo.setImageBitmap(bm);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
