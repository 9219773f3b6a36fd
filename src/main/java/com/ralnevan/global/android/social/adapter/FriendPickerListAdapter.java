/*
 * Adapts PeopleAdapter for the friend picker's friends tab: setOnCheckedListener and
 * getCheckedStates hand the checkbox listener and the checked-state map straight to and from
 * PeopleAdapter.
 */
package com.ralnevan.global.android.social.adapter;

import android.content.Context;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.social.ui.PeopleAdapter;

import java.util.List;
import java.util.Map;

/**
 * {@link PeopleAdapter} under the name that the friend picker's friends tab uses.
 */
public class FriendPickerListAdapter extends PeopleAdapter {

    /**
     * Declares no methods of its own, so an implementation only has to implement PeopleAdapter's
     * checkbox listener methods.
     */
    public interface OnCheckedListener extends PeopleAdapter.PeopleAdapterCheckBoxOnClickListener {
    }

    public FriendPickerListAdapter(Context context, int textViewResourceId, List<User> users) {
        super(context, textViewResourceId, users);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        setCheckboxOnClickListener(listener);
    }

    public Map<String, Boolean> getCheckedStates() {
        return getItemCheckedMap();
    }
}
