/*
 * Adds a conversion from the inherited parameter list into Pair objects, the type
 * OAuth.getAuthorizationHeader takes for signing.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.Pair;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Cross-product wrapper for loopj RequestParams.
 * 
 *
 */
public class RequestParams extends com.ralnevan.ww.android.loopj.http.RequestParams {
    public ArrayList<Pair<String,String>> toListOfPairs(){
        ArrayList<Pair<String,String>> listOfPairs = new ArrayList<Pair<String,String>>();
        java.util.List<BasicNameValuePair> params = getParamsList();
        for(BasicNameValuePair nvPair:params){
            // Keeps the inherited order; each call builds a new list.
            listOfPairs.add(new Pair(nvPair.getName(), nvPair.getValue()));
        }
        return listOfPairs;
    }
}
