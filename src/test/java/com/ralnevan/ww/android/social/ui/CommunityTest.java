package com.ralnevan.ww.android.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PlatformServer;
import standin.StandIns;
import testsupport.Game;
import testsupport.RealTabHost;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class,
        RealTabHost.RealActivityGroup.class, RealTabHost.NoSandbox.class,
        RealTabHost.TabContentListActivity.class})
public class CommunityTest {

    private WebGameFrameworkActivity game;
    private PlatformServer.UserRecord player;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        player = StandIns.platform().userByGamertag(Game.PLAYER);
    }

    private PlatformServer.UserRecord friend(String name, boolean hasApp) {
        PlatformServer.UserRecord friend = StandIns.platform().addUser(name, "pw", name + "@example.com");
        friend.hasApp = hasApp;
        player.friends.add(friend.id);
        return friend;
    }

    /** The check box of the friend's row in the list. */
    private static CheckBox row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            List<TextView> texts = new ArrayList<>();
            collect(item, TextView.class, texts);
            for (TextView text : texts) {
                if (!(text instanceof CheckBox) && name.contentEquals(text.getText())) {
                    List<CheckBox> boxes = new ArrayList<>();
                    collect(item, CheckBox.class, boxes);
                    return boxes.get(0);
                }
            }
        }
        throw new AssertionError("No row for " + name);
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void pickTwoFriendsWithTheGameAndInviteOneWithout() throws Exception {
        PlatformServer.UserRecord ally = friend("ally", true);
        PlatformServer.UserRecord rook = friend("rook", true);
        friend("third", true);
        PlatformServer.UserRecord newcomer = friend("newcomer", false);
        AtomicReference<DismissableAPIStatus> status = new AtomicReference<>();
        List<User> chosen = new ArrayList<>();
        List<User> invited = new ArrayList<>();
        Service.openFriendPicker(game, 3, new Service.IOpenFriendPickerCallback() {
            public void onComplete(DismissableAPIStatus result, Error error, List<User> selected, List<User> invites) {
                status.set(result);
                chosen.addAll(selected);
                invited.addAll(invites);
            }
        });
        USFriendPickerActivity picker = Sdk.next(game, USFriendPickerActivity.class).setup().get();
        ListView list = picker.getTabHost().getCurrentView().findViewById(android.R.id.list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() == 4);

        row(list, "ally").setChecked(true);
        row(list, "rook").setChecked(true);
        row(list, "newcomer").setChecked(true);
        CheckBox past = row(list, "third");
        past.setChecked(true);
        assertFalse(past.isChecked());

        picker.findViewById(com.ralnevan.global.android.Ralnevan.getResourceId("friendPickerConfirmButton")).performClick();
        Wait.until(() -> status.get() != null);

        assertEquals(DismissableAPIStatus.success, status.get());
        List<String> chosenIds = new ArrayList<>();
        for (User user : chosen) {
            chosenIds.add(user.getId());
        }
        assertTrue(chosenIds.contains(ally.id) && chosenIds.contains(rook.id) && chosenIds.size() == 2);
        assertEquals(newcomer.id, invited.get(0).getId());
        Wait.until(() -> player.invited.contains(newcomer.id));
    }
}
