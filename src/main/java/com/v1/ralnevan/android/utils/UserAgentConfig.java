/*
 * Reports the fixed target string "native" through getTarget.
 */
package com.v1.ralnevan.android.utils;

public class UserAgentConfig {
	final static String sdk_type = "native";
	   
  public String getTarget() {
     return sdk_type;
  }
}
