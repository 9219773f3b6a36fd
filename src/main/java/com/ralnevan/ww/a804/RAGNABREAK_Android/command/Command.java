/*
 * A native action the page can trigger: its path name, the script exposing it, and its handler.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.Map;

public interface Command {
    public String getName();
    String getJSInterface();
    public void execute(WebGameFrameworkActivity activity, Map<String, String> params);
}
