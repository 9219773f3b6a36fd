/*
 * Lazily created shared stack of activities, with the top being the most recently pushed and index
 * 0 the root; peek and getRoot return null on an empty stack instead of throwing.
 */
package com.v1.ralnevan.android;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack extends Stack<Activity> {
    private static final long serialVersionUID = 2612941112363283507L;
    private static ActivityStack sInstance = null;
    
    private ActivityStack() {
        super();
    }
    
    public static ActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStack();
        }
        return sInstance;
    }
    
    /**
     * Pops only when the top equals me, so a call for an activity below the top leaves the stack
     * unchanged.
     */
    public void popIfMe(Activity me) {
        if (size() > 0 && peek().equals(me)) {
            pop();
        }
    }
    
    @Override
    public Activity peek() {
        return isEmpty() ? null : super.peek();
    }
    
    public Activity getRoot() {
        return empty() ? null : get(0);
    }
}
