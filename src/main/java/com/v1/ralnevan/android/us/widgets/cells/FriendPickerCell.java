/*
 * Builds one row of a friend picker list as a horizontal LinearLayout holding a photo, a vertical
 * column with name and description text, and a checkbox. The constructor creates and adds the
 * children in that order. layoutWidgets then sets fixed sizes and margins, and loadStyles sets the
 * colors. setupListItem is called for each row to fill in a user's nickname and selection state.
 */
package com.v1.ralnevan.android.us.widgets.cells;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v1.ralnevan.android.social.User;
import com.v1.ralnevan.android.us.overlays.FriendPickerController;

public class FriendPickerCell extends LinearLayout
{
   
   private final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
   private final int FILL_PARENT = LayoutParams.FILL_PARENT;
      
   private ImageView userPhoto;
   private LinearLayout nameAndDescView;
   private TextView nameLabel;
   private TextView descriptionLabel;
   private CheckBox selectCheckBox;
   private ImageButton sendInviteButton;
      
   public FriendPickerCell(final Context context)
   {
      super(context);
      
      userPhoto = new ImageView(getContext());     
      addView(userPhoto);
      
      nameAndDescView = new LinearLayout(getContext());
      nameAndDescView.setOrientation(LinearLayout.VERTICAL);
      addView(nameAndDescView);
      
      nameLabel = new TextView(getContext());
      nameLabel.setText("dummy");
      nameAndDescView.addView(nameLabel);
      
      descriptionLabel = new TextView(getContext());
      descriptionLabel.setText("Choose me");
      nameAndDescView.addView(descriptionLabel);
      
      selectCheckBox = new CheckBox(getContext());
      addView(selectCheckBox);
      
      sendInviteButton = new ImageButton(getContext());
      
      layoutWidgets();
      loadStyles();
   }
      
   public void loadStyles()
   {
      this.setBackgroundColor(0xffdfdfdf);
      this.nameLabel.setTextColor(Color.BLACK);
      this.descriptionLabel.setTextColor(Color.BLACK);
   }
   
   public void layoutWidgets()
   {
      // AbsListView.LayoutParams are used because the cell sits in a list as a row. It fills the
      // list width and wraps its content height.
      this.setLayoutParams(new AbsListView.LayoutParams(FILL_PARENT, WRAP_CONTENT));
      
      LinearLayout.LayoutParams params;
      
      // Sizes and margins here are raw pixel values passed straight to LayoutParams, with no
      // density scaling.
      params = new LinearLayout.LayoutParams(60, 60);
      params.setMargins(20, 10, 0, 0);
      userPhoto.setLayoutParams(params);
      
      params = new LinearLayout.LayoutParams(300, WRAP_CONTENT);
      params.setMargins(20, 0, 0, 0);
      nameAndDescView.setLayoutParams(params);
      
      
      params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      selectCheckBox.setLayoutParams(params);
   }
   
   /**
    * Only user and isSelected change the row. The photo is always set to the no-user icon taken
    * from the dialog held by the FriendPickerController singleton.
    */
   public void setupListItem(final User user, final boolean isEven, final boolean isSelected, final boolean isInvited, final boolean listMaxReached) 
   {
      nameLabel.setText(user.getNickname());
      selectCheckBox.setChecked(isSelected);
      userPhoto.setBackgroundDrawable(FriendPickerController.getInstance().getFriendPickerDialog().getNoUserIcon());
      
      // invalidate requests a redraw so the new text, check state and background show.
      this.invalidate();
   }
}
