/*
 * Carries one navigation lifecycle notification: which phase happened, the controller it concerns
 * and the nav controller sending it, for performEventCallback to dispatch.
 */
package com.v1.ralnevan.android.us.screens;

public class NavEvent {

  public enum NavEventTypes {
    WILL_POP, DID_POP, WILL_PUSH, DID_PUSH, WILL_RESHOW, DID_RESHOW, WILL_HIDE, DID_HIDE
  }

  public NavEventTypes eventType;
  public ViewController host;
  public GSNavController navController;

  public NavEvent(NavEventTypes aEventType, ViewController aHost, GSNavController aNavController) {
    eventType = aEventType;
    host = aHost;
    navController = aNavController;
  }

}
