/*
 * Adds navigation lifecycle hooks to ViewController: performEventCallback stores the event's nav
 * controller, then calls the one empty hook matching the event type, which subclasses override as
 * needed.
 */
package com.v1.ralnevan.android.us.screens;

import android.app.Activity;

public class NavigableViewController extends ViewController {
  public String analyticsName = "";
  /**
   * Stays null until the first event is delivered, so navController() returns null before then.
   */
  private GSNavController mNavController;

  public NavigableViewController(Activity activity) {
    super(activity);
  }

  public GSNavController navController() {
    return mNavController;
  }

  public void willPush(NavEvent event) {
  }

  public void didPush(NavEvent event) {

  }

  public void willPop(NavEvent event) {

  }

  public void didPop(NavEvent event) {

  }

  public void willReshow(NavEvent event) {

  }

  public void didReshow(NavEvent event) {

  }

  public void willHide(NavEvent event) {

  }

  public void didHide(NavEvent event) {

  }

  public void performEventCallback(NavEvent event) {
    // Stored before dispatch so hooks can already call navController(); each event overwrites it,
    // so it always reflects the sender of the latest event.
    mNavController = event.navController;
    switch (event.eventType) {
      case WILL_PUSH:
        willPush(event);
        break;
      case DID_PUSH:
        didPush(event);
        break;
      case WILL_POP:
        willPop(event);
        break;
      case DID_POP:
        didPop(event);
        break;
      case WILL_RESHOW:
        willReshow(event);
        break;
      case DID_RESHOW:
        didReshow(event);
        break;
      case WILL_HIDE:
        willHide(event);
        break;
      case DID_HIDE:
        didHide(event);
        break;
    }
  }

}
