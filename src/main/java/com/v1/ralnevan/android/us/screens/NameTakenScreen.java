/*
 * Shows a screen offering three alternative names once a chosen name is taken, and hands the one
 * the user taps back to the step-one screen through applySuggestedName. loadView builds a
 * full-screen view holding a header background with a title, a description and one button per
 * suggestion, then applies styles and lays them out. layoutWidgets sizes the background from the
 * nav controller's view frame, so navController() must already be set (performEventCallback sets
 * it) before loadView runs.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.v1.ralnevan.android.us.Localization;
import com.v1.ralnevan.android.us.stylesheet.StyleSheets;
import com.v1.ralnevan.android.us.widgets.DisaggregatedCredentialsHeaderView;
import com.v1.ralnevan.android.us.widgets.UIView;
import com.v1.ralnevan.android.us.widgets.ViewRect;
import com.v1.ralnevan.android.utils.MLog;
import com.v1.ngmoco.gamejs.ui.Utils;
import com.v1.ngmoco.gamejs.ui.widgets.UILayout;

import java.util.ArrayList;
import java.util.HashMap;

public class NameTakenScreen extends NavigableViewController {

  private UILayout backgroundView;
  private TextView titleLabel, descLabel;
  private ArrayList<Button> nameButtons;
  /**
   * Must hold at least three names, because loadView reads indices 0 to 2 and would throw
   * IndexOutOfBoundsException with fewer; the list is kept by reference, not copied.
   */
  private ArrayList<String> suggestedNames;
  private static String TAG = "NameTakenScreen";
  /**
   * Receives the chosen suggestion when a button is tapped.
   */
  private LoginAndRegistrationStepOneScreen stepOneScreen;

  public NameTakenScreen(Activity activity, ArrayList<String> names, LoginAndRegistrationStepOneScreen aStepOneScreen) {
    super(activity);
    suggestedNames = names;
    stepOneScreen = aStepOneScreen;
  }

  @Override
  public void layoutWidgets() {
    ViewRect mainRect = navController().view().getFrameRect();
    MLog.v(TAG, "LoginScreen Rect=" + mainRect.toString());
    view().setFrameRect(mainRect);

    int totalWidth = Utils.getScreenWidth();
    // One thirtieth of the screen width (800 px gives about 26.7 px), while inset2 is 45% of the
    // frame height (480 px gives 216 px); together they shrink the background rect inside the main
    // frame.
    double inset = 0.03333333333333333 * totalWidth;
    double inset2 = 0.45 * mainRect.height;
    MLog.d(TAG, "inset" + inset + " : " + inset2);
    ViewRect backgroundViewRect = mainRect.clone().inset(inset, inset, inset2, inset);

    MLog.d(TAG, "backgroundViewRect" + backgroundViewRect.toString());
    titleLabel.setGravity(Gravity.LEFT);
    descLabel.setGravity(Gravity.LEFT);
    
    backgroundView.setFrameRect(backgroundViewRect);
    ViewRect.applyLayoutParamsWithWVGARects(new HashMap<View, ViewRect>() {
      {
        // These rects are in the same reference coordinate space as the button rects below and are
        // converted to screen size by the helper.
        put(titleLabel, new ViewRect(14, 75, 424, 40));
        put(descLabel, new ViewRect(14, 110, 396, 120));
      }
    });
    
    ArrayList<ViewRect> wvgaButtonRects = new ArrayList<ViewRect>();
    // Buttons are 60 high and start 74 apart (180, 254, 328), leaving a 14-unit gap between them.
    wvgaButtonRects.add(new ViewRect(100, 180, 252, 60));
    wvgaButtonRects.add(new ViewRect(100, 254, 252, 60));
    wvgaButtonRects.add(new ViewRect(100, 328, 252, 60));
    
    // Relies on loadView having created exactly three buttons, in the same order as
    // wvgaButtonRects.
    for (int i = 0; i < 3; i++) {
      nameButtons.get(i).setLayoutParams(wvgaButtonRects.get(i).convertWVGAtoScreenSize().getLayoutParams());
    }
  }

  @Override
  public void loadView() {
    MLog.v(TAG, "loadView called");
    setView(new UIView(getContext()));
    view().setSize(Utils.getScreenWidth(), Utils.getScreenHeight());

    backgroundView = new DisaggregatedCredentialsHeaderView(getContext());
    view().addView(backgroundView);
    
    titleLabel = new TextView(getContext());
    backgroundView.addView(titleLabel);
    
    descLabel = new TextView(getContext());
    backgroundView.addView(descLabel);
    
    nameButtons = new ArrayList<Button>();
    for(int i = 0; i < 3; i++) {
      // A final copy per iteration gives each listener its own index; the loop variable itself
      // cannot be captured by the anonymous class.
      final int index = i;
      Button b = new Button(getContext());
      b.setText(suggestedNames.get(i));
      b.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The name is looked up at click time, so it reflects the list's contents then, not when
          // the button was built.
          stepOneScreen.applySuggestedName(suggestedNames.get(index));
        }
      });
      nameButtons.add(b);
      backgroundView.addView(b);
    }

    titleLabel.setText(Localization.text("Name Taken"));
    descLabel.setText(Localization.text("Looks like someone beat you to it.\nHow about one of these Ralnevan names."));
    // Styles are applied before layout, and both run only after every widget exists.
    loadStyles();
    layoutWidgets();
  }

  @Override
  public void willHide(NavEvent event) {
    MLog.v(TAG, "willHide called");
  }

  @Override
  public void didPush(NavEvent event) {
    MLog.v(TAG, "didPush called");
  }

  @Override
  public void willReshow(NavEvent event) {
    MLog.v(TAG, "willReshow called");
  }

  private void loadStyles() {
    for (int i = 0; i < 3; i++) {
      StyleSheets.commonElements().standardButton().applyTo(nameButtons.get(i));
    }
    // Opaque white in ARGB.
    titleLabel.setTextColor(0xffffffff);
    titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
    // The title's 20 base size against the description's 14 sets the visual hierarchy.
    titleLabel.setTextSize(Utils.getDynamicFontSize(20f));
    
    descLabel.setTextColor(0xffffffff);
    descLabel.setTextSize(Utils.getDynamicFontSize(14f));
  }
}
