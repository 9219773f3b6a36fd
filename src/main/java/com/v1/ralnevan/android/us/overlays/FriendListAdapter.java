/*
 * Feeds the friend picker's list with one row per User, in list order. setFriends swaps in a new
 * list and tells the view to redraw; getView reuses an old cell when it can and marks every other
 * row for the alternating shade.
 */
package com.v1.ralnevan.android.us.overlays;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.v1.ralnevan.android.social.User;
import com.v1.ralnevan.android.us.widgets.cells.FriendPickerCell;

import java.util.ArrayList;

/** The friend picker's rows: one {@link FriendPickerCell} per friend, in alternating shades. */
public class FriendListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Starts out empty, so getCount is 0 before setFriends; passing null later would make getCount
     * throw NullPointerException.
     */
    private ArrayList<User> friends = new ArrayList<User>();

    public FriendListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFriends(ArrayList<User> friends) {
        // The caller's list itself is stored, not a copy, so later changes to it reach the view
        // only after another notifyDataSetChanged.
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public User getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a FriendPickerCell; otherwise a new
        // cell is made.
        FriendPickerCell cell = convertView instanceof FriendPickerCell ? (FriendPickerCell) convertView
                : new FriendPickerCell(activity);
        // position % 2 == 0 is true for rows 0, 2, 4 and false for rows 1, 3, 5, which gives the
        // alternating shades.
        cell.setupListItem(friends.get(position), position % 2 == 0, false, false, false);
        return cell;
    }
}
