package com.ralnevan.global.android.social.adapter;

import android.content.Context;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.social.ui.PeopleAdapter;

import java.util.List;
import java.util.Map;

/**
 * {@link PeopleAdapter} under the name that the friend picker's game tab uses: friends with a
 * checkbox each, whose states are kept by user id.
 */
public class FriendListAdapter extends PeopleAdapter {

    public interface CheckListener extends PeopleAdapter.PeopleAdapterCheckBoxOnClickListener {
    }

    public FriendListAdapter(Context context, int textViewResourceId, List<User> users) {
        super(context, textViewResourceId, users);
    }

    public void setCheckListener(CheckListener listener) {
        setCheckboxOnClickListener(listener);
    }

    public Map<String, Boolean> getCheckedStates() {
        return getItemCheckedMap();
    }
}
