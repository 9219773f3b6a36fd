/*
 * Shows users as selectable rows with a name, a thumbnail and a checkbox, plus an email icon for
 * users without the app, on alternating background colours. Checked state lives in itemCheckedMap,
 * keyed by user id, rather than in the recycled CheckBox views. getView seeds unseen ids with
 * false and copies the map's value into the checkbox on each bind. Checkbox changes go to
 * whichever PeopleAdapterCheckBoxOnClickListener is set at the time of the event. That listener is
 * cleared while getView sets the box, so programmatic updates are not reported.
 */
package com.ralnevan.global.android.social.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.widget.ScaleImageFilter;
import com.ralnevan.ww.android.network.util.ImageDownloader;

import java.util.HashMap;
import java.util.List;

public class PeopleAdapter extends ArrayAdapter<User>
{
    public interface PeopleAdapterCheckBoxOnClickListener {
        void onCheckedChanged(CompoundButton button, boolean value);
    }
   
    static class ViewHolder
    {
        protected TextView text;
        protected ImageView userIcon;
        protected ImageView emailIcon;
        protected CheckBox checkbox;
        protected User     user;
    }

    private List<User>          items;

    /**
     * Maps user id to checked flag. The adapter itself only ever stores false, so callers record
     * selections through getItemCheckedMap or their checkbox listener.
     */
    private HashMap<String, Boolean> itemCheckedMap;

    private PeopleAdapterCheckBoxOnClickListener checkboxOnClickListener;

    LayoutInflater              inflator;
    
    /**
     * Row background colours, chosen by position parity: position 3 gives 3 % 2 = 1, the second
     * entry.
     */
    private int[] colors = new int[] { 0xFFFFFFFF, 0xFFE6EDF5 };
    
    private final String m_LayoutNames="ralnevan_friend_picker_list_item";

    public PeopleAdapter(Context context, int textViewResourceId, List<User> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemCheckedMap = new HashMap<String, Boolean>();
    }

    @Override
    public View getView(int currentPosition, View convertView, ViewGroup parent)
    {
        View view = null;
        User user = items.get(currentPosition);
        ViewHolder viewHolder;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
            // The checkbox tag is updated to the row's current user, so a listener can tell which
            // user a change belongs to via button.getTag().
            viewHolder.checkbox.setTag(user);
        } else {
            view = inflator.inflate(Ralnevan.getResourceLayout(m_LayoutNames), null);
            viewHolder = new ViewHolder();
            MLog.d("PeopleAdapter","currentPosition=" + currentPosition);
            MLog.d("PeopleAdapter","userId=" + user.getId());
            if (user != null) {
                viewHolder.text = (TextView)view.findViewById(Ralnevan.getResourceId("friend_picker_list_item_name"));
                viewHolder.userIcon = (ImageView)view.findViewById(Ralnevan.getResourceId("friend_picker_list_item_user_icon"));
                viewHolder.emailIcon = (ImageView)view.findViewById(Ralnevan.getResourceId("friend_picker_email_icon"));
                viewHolder.checkbox = (CheckBox)view.findViewById(Ralnevan.getResourceId("friend_picker_list_item_checkbox"));
                // The listener is looked up on every change rather than captured, so clearing and
                // restoring it around setChecked below silences it.
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean value) {
                        if (getCheckboxOnClickListener() != null) {
                            getCheckboxOnClickListener().onCheckedChanged(button, value);
                        }
                    }
                });
                viewHolder.checkbox.setTag(user);
                view.setTag(viewHolder);
            }
        }
        
        // Unseen ids default to unchecked so that the unboxing get below has a value; ids already
        // present keep their state.
        if (! itemCheckedMap.containsKey(user.getId())) {
            itemCheckedMap.put(user.getId(), false);
        }
        
        int colorPos = currentPosition % colors.length;
        
        String url = items.get(currentPosition).getThumbnailUrl();
        if ( url!=null )
        {
            ImageDownloader downloader = new ImageDownloader();
            downloader.download(url, viewHolder.userIcon, BitmapFactory.decodeResource(
                    getContext().getResources(), Ralnevan.getResourceDrawable("no_user_icon")), 
                    new ScaleImageFilter(128,0));
        }
        if (viewHolder.text!=null)
            viewHolder.text.setText(items.get(currentPosition).getNickname());	
        
        viewHolder.user = items.get(currentPosition);
        
        // workaround for problem with CheckBox view flushing checked status 
        // when ListView items are scrolled off screen
        PeopleAdapterCheckBoxOnClickListener listener = getCheckboxOnClickListener(); 
        // While the listener is null, the CheckBox's own change callback finds nothing to forward,
        // so restoring a row's saved state is not reported as a user change.
        setCheckboxOnClickListener(null);
        viewHolder.checkbox.setChecked(itemCheckedMap.get(user.getId()));
        setCheckboxOnClickListener(listener);
        
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        viewHolder.emailIcon.setVisibility(user.isHasApp() ? View.INVISIBLE : View.VISIBLE);
        
        view.setBackgroundColor(colors[colorPos]);
        return view;
    }

    /**
     * @return the checkboxOnClickListener
     */
    public PeopleAdapterCheckBoxOnClickListener getCheckboxOnClickListener() {
        return checkboxOnClickListener;
    }

    /**
     * @param checkboxOnClickListener the checkboxOnClickListener to set
     */
    public void setCheckboxOnClickListener(PeopleAdapterCheckBoxOnClickListener checkboxOnClickListener) {
        this.checkboxOnClickListener = checkboxOnClickListener;
    }
    
    public HashMap<String, Boolean> getItemCheckedMap () {
        return itemCheckedMap;
    }
    
    /**
     * Replaces the map by reference; ids missing from it are filled with false as rows are next
     * drawn.
     */
    public void setItemCheckedMap (HashMap<String, Boolean> map) {
        itemCheckedMap = map;
    }

}
