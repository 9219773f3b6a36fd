/*
 * Shows the signed-in user's friends as a checkable list inside a parent picker activity and
 * records each pick in that parent's shared id and email lists. onCreate reads the user id and a
 * selection cap from the intent. Each onResume requests friends through People.getFriends, and the
 * response builds a FriendPickerListAdapter whose checked states are seeded from the parent's
 * existing selected and invited ids. The listener from createSelectionListener then keeps
 * selectedCount and the parent's lists in step as boxes are toggled, and asks the parent to
 * refresh its remaining-count text. Back presses are forwarded to the parent.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanListActivity;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.social.adapter.FriendPickerListAdapter;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.util.ToastUtil;

import java.util.List;

public class USFriendPickerRalnevanFriendsActivity extends RalnevanListActivity {

    /**
     * Tag passed to every Logger call in this class, including the one in the error handler.
     */
    final String logTag = "USFriendPickerRalnevanFriendsActivity";

    /**
     * Hosting activity taken from getParent() in onCreate; it owns the selected, invited and email
     * lists this screen writes into, and the cast throws if the parent is another type.
     */
    USFriendPickerActivity pickerActivity;
    String userId;
    /**
     * Cap on checked friends, 10 when the intent carries no "maxFriendsToSelect" extra.
     */
    int maxFriendsToSelect;
    /**
     * Number of boxes currently checked, counting both app users and invitees; rebuilt from the
     * parent's lists when friends load and moved by one on each accepted toggle.
     */
    int selectedCount;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Back is handled by the parent, so the whole picker responds rather than only this
        // embedded list.
        pickerActivity.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_friends"));
        this.pickerActivity = (USFriendPickerActivity) getParent();
        this.maxFriendsToSelect = getIntent().getIntExtra("maxFriendsToSelect", 10);
        Logger.debug(logTag, "maxFriendsToSelect=" + this.maxFriendsToSelect);
        this.userId = getIntent().getStringExtra("userId");
        // A missing user id is only logged; onResume still requests friends with whatever id was
        // read.
        if ((this.userId == null) || (this.userId.length() == 0)) {
            Logger.error(logTag, "No userId in the session.");
        }

        if (!Ralnevan.isInitialized()) {
            Logger.error(logTag, "Ralnevan is not initialzed, tearing down the friend picker.");
            // finish() only schedules teardown, so onCreate returns normally after it.
            this.finish();
        }
    }

    /**
     * The listener is bound to one adapter because it must detach itself from that adapter while
     * it reverts a box.
     */
    protected final FriendPickerListAdapter.OnCheckedListener createSelectionListener(final FriendPickerListAdapter adapter) {
        // Tracks checked friends and keeps the selection within maxFriendsToSelect
        return new FriendPickerListAdapter.OnCheckedListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                // Once the cap is reached, a new check is undone; the listener is removed around
                // setChecked(false) so the revert is not reported back to it, then reinstalled.
                // With maxFriendsToSelect 10 and selectedCount 10, checking an eleventh friend
                // leaves the count at 10, while unchecking always passes because isChecked is
                // false.
                if ((USFriendPickerRalnevanFriendsActivity.this.maxFriendsToSelect <= USFriendPickerRalnevanFriendsActivity.this.selectedCount) && isChecked) {
                    adapter.setOnCheckedListener(null);
                    compoundButton.setChecked(false);
                    adapter.setOnCheckedListener(this);
                } else {

                    // The row's tag carries the friend, and the checked state is stored under the
                    // friend's id.
                    final MBUUser user = (MBUUser) compoundButton.getTag();
                    final String userId = user.getId();
                    adapter.getCheckedStates().put(user.getId(), isChecked);

                    // Friends with the app go to the parent's selected ids; others go to the
                    // invited ids together with their email. Unchecking removes from the same
                    // lists, and the count moves by one either way.
                    if (isChecked) {
                        USFriendPickerRalnevanFriendsActivity.this.selectedCount++;
                        if (user.isHasApp()) {
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getSelectedFriendIds().add(userId);
                        } else {
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getInvitedFriendIds().add(userId);
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getInvitedEmails().add(user.getEmail());
                        }
                    } else {
                        USFriendPickerRalnevanFriendsActivity.this.selectedCount--;
                        if (user.isHasApp()) {
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getSelectedFriendIds().remove(userId);
                        } else {
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getInvitedFriendIds().remove(userId);
                            USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getInvitedEmails().remove(user.getEmail());
                        }
                    }
                    // The parent recomputes its remaining-count text from the lists it now holds.
                    USFriendPickerRalnevanFriendsActivity.this.pickerActivity.updateFriendsLeftText();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset the selected friend count
        selectedCount = 0;

        this.dismissProgressDialog();

        final USFriendPickerRalnevanFriendsActivity activity = this;
        final IRalnevanHttpResponseHandler.OnGetUsersResponseHandler onFriendsRetrievedHandler = new IRalnevanHttpResponseHandler.OnGetUsersResponseHandler() {
            @Override
            public final void onComplete (final List<User> users, final PageOptionsResult pageOptionsResult)
            {
                // Each response replaces the list adapter, so checked states held by an earlier
                // adapter are rebuilt below from the parent's lists rather than carried over.
                final FriendPickerListAdapter adapter = new FriendPickerListAdapter(activity,
                        Ralnevan.__private.getLayoutId("friend_picker_list_item"), users);
                adapter.setOnCheckedListener(USFriendPickerRalnevanFriendsActivity.this.createSelectionListener(adapter));
                USFriendPickerRalnevanFriendsActivity.this.setListAdapter(adapter);

                // Set previously selected ones to checked
                USFriendPickerRalnevanFriendsActivity.this.selectedCount = 0;
                // The count is rebuilt from the parent's lists, not from the friends in this
                // response, so an id missing from the new list still counts. For example, 2
                // selected ids and 1 invited id give selectedCount 3 before any box is touched.
                for (final String selectedFriendId : USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getSelectedFriendIds()) {
                    adapter.getCheckedStates().put(selectedFriendId, true);
                    USFriendPickerRalnevanFriendsActivity.this.selectedCount++;
                }

                // Set previously invited ones to checked
                for (final String alreadyInvitedId : USFriendPickerRalnevanFriendsActivity.this.pickerActivity.getInvitedFriendIds()) {
                    adapter.getCheckedStates().put(alreadyInvitedId, true);
                    USFriendPickerRalnevanFriendsActivity.this.selectedCount++;
                }

                // Let the list adapter know that data has changed
                adapter.notifyDataSetChanged();
            }

            @Override
            public final void onError(final com.ralnevan.global.android.lang.Error error) {

                // On failure the user sees a toast, the cause is logged, and the parent is told
                // with an ERROR result.
                ToastUtil.makeText(activity,
                        Ralnevan.__private.getStringId("friend_retrieve_fail")).show();

                Logger.logException(logTag,
                        "friend_retrieve_fail: '" + error.getDescription() + "'- cause of the error was:",
                        error.getCause());

                USFriendPickerRalnevanFriendsActivity.this.pickerActivity.sendError(
                        USFriendPickerActivity.ResultType.ERROR, error);
            }
        };
        // Friends are requested on every resume with null as the second argument, and each
        // response replaces the adapter.
        People.getFriends(this.userId, null, onFriendsRetrievedHandler);
    }

    /**
     * The field is cleared only when the dialog was still showing.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
