/*
 * Keeps a HashMap from URI path to Command and runs the command whose path matches an incoming
 * sphybrid URL, passing the fragment's key/value pairs as parameters.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.command;

import android.net.Uri;

import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommandExecutorImpl implements CommandExecutor {
    private Map<String, Command> map;
    private WebGameFrameworkActivity activity;

    public CommandExecutorImpl(WebGameFrameworkActivity activity){
        this.map = new HashMap<String,Command>();
        this.activity = activity;
    }

    public void register(String path, Command cmd) {
        map.put(path, cmd);
    }

    public void execute(String url) throws UnsupportedCommandException {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        Map<String, String> params = parseFragment(uri.getEncodedFragment());
        Command cmd = map.get(path);
        if(cmd != null){
            cmd.execute(activity, params);
        } else {
            throw new UnsupportedCommandException(url);
        }
    }

    /**
     * Decoding happens after the split, so an encoded & or = inside a value survives. Pairs
     * without exactly one = (a, a=, a=b=c) are dropped, a repeated key keeps its last value, and
     * null or empty input gives an empty map.
     */
    protected Map<String,String> parseFragment(String fragment){
        Map<String,String> hash = new HashMap<String, String>();
        if (fragment == null || fragment.length() <= 0) {
            return hash;
        }
        String[] pairStrings = fragment.split("&");
        for (String pairString : pairStrings) {
            String[] p = pairString.split("=");
            if(p.length == 2) {
                hash.put(Uri.decode(p[0]), Uri.decode(p[1]));
            }
        }

        return hash;
    }

    /**
     * Order follows HashMap iteration rather than registration, so no command script can rely on
     * another running before it.
     */
    public String getJSInterfaces(){
        StringBuilder result = new StringBuilder();
        Iterator<String> iter = map.keySet().iterator();
        while(iter.hasNext()){
            String key = iter.next();
            Command cmd = map.get(key);
            result.append(cmd.getJSInterface());
        }
        return result.toString();
    }
}
