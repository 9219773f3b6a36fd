/*
 * Static registry of style sheets: init loads the common sheet and three named old sheets, and the
 * accessors return them afterwards, so init must run first or the accessors give null or throw.
 */
package com.v1.ralnevan.android.us.stylesheet;

import android.app.Activity;

import java.util.HashMap;

public class StyleSheets {
    
    private static CommonElements sCommonElements;
    private static HashMap<String, OldStyleSheet> sOldStyleElementsMap;
    
    public static void init(final Activity activity) {
    	sCommonElements = new CommonElements(activity);
    	
    	sOldStyleElementsMap = new HashMap<String, OldStyleSheet>();
    	String[] oldSheetNames = new String[] {"FriendPickerStyle", "BankStyle", "ServiceHostStyle"};
        for(int i = 0; i < oldSheetNames.length; i++) {
        	OldStyleSheet elements = new OldStyleSheet(activity, oldSheetNames[i]);
        	sOldStyleElementsMap.put(oldSheetNames[i], elements);
        }
    }
    
    public static CommonElements commonElements() {
    	return sCommonElements;
    }
    
    public static OldStyleSheet oldStyleSheet(String sheet) {
    	// Returns null for any name other than the three loaded in init.
    	return sOldStyleElementsMap.get(sheet);
    }
}
