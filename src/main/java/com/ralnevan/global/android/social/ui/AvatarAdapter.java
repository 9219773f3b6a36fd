/*
 * Shows avatar image strings in image views, leaving it to a caller-supplied GetAvatarData to load
 * each image and to decide what a tap does. getView inflates a row once and caches its ImageView
 * in a ViewHolder tag. On every call it rebinds the click listener and the image for the current
 * position's string.
 */
package com.ralnevan.global.android.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.MLog;

import java.util.List;

public class AvatarAdapter extends ArrayAdapter<String> {
	private List<String> items;
	LayoutInflater inflator;
	private GetAvatarData getData;

	public AvatarAdapter(Context context, int textViewResourceId, List<String> items, GetAvatarData getData) {
		super(context, textViewResourceId, items);
		this.items = items;
		inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.getData = getData;
	}

	@Override
	public View getView(int currentPosition, View convertView, ViewGroup parent) {
		View view = convertView;
		
		String icon=items.get(currentPosition);
		ImageView i;
		if (view == null){
			view = inflator.inflate(Ralnevan.getResourceLayout("ralnevan_avatar_picker_item"), null);
			i= (ImageView) view.findViewById(Ralnevan.getResourceId("icon"));
				ViewHolder viewHolder = new ViewHolder();
				MLog.d("AvatarAdapter","currentPosition=" + currentPosition);
				MLog.d("AvatarAdapter","icon=" + icon);
				if (icon != null) {
					i.setOnClickListener(getData.getOnClickListener(icon));
				}
				viewHolder.icon = i;
				view.setTag(viewHolder);
		}else {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.icon.setOnClickListener(getData.getOnClickListener(icon));
			i=viewHolder.icon;
		}
		
		getData.setImageViewUri(i,icon);
		
		return view;
	}
	
    /**
     * Callbacks supplied by the caller; both receive the item string for the position.
     */
    public static interface GetAvatarData
    {
        View.OnClickListener getOnClickListener (String icon);
        void setImageViewUri (ImageView imageView, String icon);      
    }

	static class ViewHolder {
		protected ImageView icon;
	}
}
