/*
 * Drives the social UI end to end under Robolectric, against a game started by Game.start() and
 * the user records kept by StandIns.platform(). The @Config shadows make tab hosts and their child
 * activities build real content, so list rows can be found and tabs can be clicked. Tests act on
 * views as a player would, then wait for the UI or for the player's server record (friends,
 * invitations, appdata, email, password, scores) to change. Helpers share state through fields:
 * friend() edits the player's record, and openPanel() stores the panel and its controller for the
 * lifecycle calls and unsaved-change checks made later.
 */
package com.ralnevan.ww.android.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.find;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.android.social.USCommonLeaderboardService;
import com.ralnevan.ww.android.social.USCommonProfanityService;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
    // The server record of the logged-in player; tests seed it and read it to see what the UI
    // changed on the server.
    private PlatformServer.UserRecord player;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        player = StandIns.platform().userByGamertag(Game.PLAYER);
    }

    // Creates a user with password "pw" and adds its id to the player's friends; hasApp is what
    // the picker test uses to split friends who can be chosen from those who can only be invited.
    private PlatformServer.UserRecord friend(String name, boolean hasApp) {
        PlatformServer.UserRecord friend = StandIns.platform().addUser(name, "pw", name + "@example.com");
        friend.hasApp = hasApp;
        player.friends.add(friend.id);
        return friend;
    }

    /** The check box of the friend's row in the list. */
    private static CheckBox row(ListView list, String name) {
        // Scans only the rows the ListView has laid out (getChildCount), not the whole adapter, so
        // a name that is not laid out throws; the picker test waits for four children first for
        // that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            for (TextView text : find(item, TextView.class, new ArrayList<>())) {
                // CheckBox extends TextView, so check boxes are skipped and only a plain label can
                // match; the first CheckBox in the matching row is then returned.
                if (!(text instanceof CheckBox) && name.contentEquals(text.getText())) {
                    return find(item, CheckBox.class, new ArrayList<>()).get(0);
                }
            }
        }
        throw new AssertionError("No row for " + name);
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
        // With 3 passed here, the fourth check (third, after ally, rook and newcomer) is refused,
        // as the assertFalse below shows.
        Service.openFriendPicker(game, 3, new Service.IOpenFriendPickerCallback() {
            public void onComplete(DismissableAPIStatus result, Error error, List<User> selected, List<User> invites) {
                status.set(result);
                chosen.addAll(selected);
                invited.addAll(invites);
            }
        });
        // The player turns the device: the picker is made again.
        USFriendPickerActivity picker = Sdk.next(game, USFriendPickerActivity.class).setup().recreate().get();
        // Taken from the instance that get() returns after recreate(), so the rows checked below
        // belong to the rebuilt picker.
        ListView list = picker.getTabHost().getCurrentView().findViewById(android.R.id.list);
        // Four friends were added, and all four must be in the adapter and laid out as children
        // before row() can find them.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() == 4);

        row(list, "ally").setChecked(true);
        row(list, "rook").setChecked(true);
        row(list, "newcomer").setChecked(true);
        CheckBox past = row(list, "third");
        past.setChecked(true);
        assertFalse(past.isChecked());

        picker.findViewById(Ralnevan.getResourceId("friendPickerConfirmButton")).performClick();
        Wait.until(() -> status.get() != null);

        assertEquals(DismissableAPIStatus.success, status.get());
        List<String> chosenIds = new ArrayList<>();
        for (User user : chosen) {
            chosenIds.add(user.getId());
        }
        // Only the two friends who have the game come back as selected; the friend without it
        // comes back through invites instead.
        assertTrue(chosenIds.contains(ally.id) && chosenIds.contains(rook.id) && chosenIds.size() == 2);
        assertEquals(newcomer.id, invited.get(0).getId());
        // The callback firing does not by itself show the server recorded the invitation, so the
        // player's invited list is polled.
        Wait.until(() -> player.invited.contains(newcomer.id));
    }

    /** The profile panel of the logged-in player, opened on a page; returns the panel and its page's activity. */
    private android.app.Activity openPanel(String page, AtomicReference<Boolean> dismissed) throws Exception {
        // The cast requires the session's current user to be an MBUUser.
        MBUUser me = (MBUUser) Ralnevan.__private.getSession().getCurrentUser();
        USUserProfileTabActivity.openUserProfile(game, me, true, page,
                new IRalnevanHttpResponseHandler.OnOpenUserProfileResponseHandler() {
                    public void onDismiss() {
                        dismissed.set(true);
                    }

                    public void onError(Error error) {
                    }
                });
        // Sdk.next picks up the activity that openUserProfile started from game, and setup()
        // brings it through create, start and resume.
        panelScreen = Sdk.next(game, USUserProfileTabActivity.class).setup();
        panel = panelScreen.get();
        // The page shown inside the panel is the activity its activityManager reports as current;
        // each caller casts it to the page class it asked for.
        return panel.activityManager.getCurrentActivity();
    }

    // Kept so a test can drive the panel's lifecycle later, as the games test does with pause().
    private ActivityController<USUserProfileTabActivity> panelScreen;
    private USUserProfileTabActivity panel;

    private static void type(android.app.Activity screen, String field, String text) {
        ((android.widget.EditText) screen.findViewById(Ralnevan.getResourceId(field))).setText(text);
    }

    @Test
    public void theProfileIsEditedAndSaved() throws Exception {
        AtomicReference<Boolean> dismissed = new AtomicReference<>(false);
        USUserProfileActivity profile = (USUserProfileActivity) openPanel("profile", dismissed);
        assertEquals(Game.PLAYER, ((TextView) profile.findViewById(Ralnevan.getResourceId("username"))).getText().toString());

        type(profile, "firstName", "Rika");
        type(profile, "comment", "Tank main");
        // The unsaved flag is polled rather than asserted, so the save is only clicked once the
        // panel has noticed the edits.
        Wait.until(() -> panel.hasUnsavedChanges);
        profile.findViewById(Ralnevan.getResourceId("saveButton")).performClick();
        // The first-name field lands in firstName, and the comment field in aboutMe, as the next
        // assertion shows.
        Wait.until(() -> "Rika".equals(player.firstName));

        assertEquals("Tank main", player.aboutMe);
        Wait.until(() -> !panel.hasUnsavedChanges);

        // An edit discarded on leaving the page goes back to what was saved.
        type(profile, "comment", "Healer now");
        Wait.until(() -> panel.hasUnsavedChanges);
        // Finds the tab tagged "settings" and sends it an ACTION_UP touch, which switches pages
        // while an edit is unsaved and so raises the dialog read below.
        for (int i = 0; i < panel.getTabHost().getTabWidget().getTabCount(); i++) {
            View tab = panel.getTabHost().getTabWidget().getChildAt(i);
            if ("settings".equals(tab.getTag())) {
                tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        // Wait.idleFor(50) lets the panel put the saved values back before the fields are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idleFor(50);
        assertEquals("Rika", ((TextView) profile.findViewById(Ralnevan.getResourceId("firstName"))).getText().toString());
        assertEquals("Tank main", ((TextView) profile.findViewById(Ralnevan.getResourceId("comment"))).getText().toString());
    }

    @Test
    public void settingsChangeTheEmailAndPasswordAndRefuseABadEmail() throws Exception {
        USUserSettingsActivity settings = (USUserSettingsActivity) openPanel("settings", new AtomicReference<>(false));
        // A malformed address is refused on the device: the toast is checked straight after the
        // click, with no wait.
        type(settings, "emailAddress", "not an address");
        settings.findViewById(Ralnevan.getResourceId("saveButton")).performClick();
        assertEquals(settings.getString(Ralnevan.getResourceString("email_invalid")), ShadowToast.getTextOfLatestToast());

        type(settings, "emailAddress", "hero.new@example.com");
        // The new and confirm passwords match and are long enough, so this save goes through and
        // both the email and the password change on the player's record.
        type(settings, "newPassword", "dragon42");
        type(settings, "confirmPassword", "dragon42");
        settings.findViewById(Ralnevan.getResourceId("saveButton")).performClick();
        Wait.until(() -> "hero.new@example.com".equals(player.email));

        assertEquals("dragon42", player.password);
        Wait.until(() -> settings.getString(Ralnevan.getResourceString("settings_saved")).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theGamesListShowsTheGames() throws Exception {
        // Only the first game has the carousel flag; both games are added before the panel opens
        // so the first list load includes them.
        StandIns.platform().addGame(new JSONObject().put("id", "g1").put("appKey", "k1").put("name", "Sky Fleet")
                .put("description", "Space battles").put("carousel", true));
        StandIns.platform().addGame(new JSONObject().put("id", "g2").put("appKey", "k2").put("name", "Farm Days")
                .put("description", "Grow crops"));
        USGamesListActivity games = (USGamesListActivity) openPanel("games", new AtomicReference<>(false));
        // The adapter is only read after it exists, since the list fills in after the page opens.
        Wait.until(() -> games.getListAdapter() != null);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < games.getListAdapter().getCount(); i++) {
            Object item = games.getListAdapter().getItem(i);
            // Written with its full package name because testsupport.Game is the class imported as
            // Game here.
            names.add(((com.ralnevan.global.android.data.Game) item).getName());
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("Sky Fleet", "Farm Days")));
        // One page from the first game on, as large as the list can show.
        assertTrue(StandIns.server().getReceived().stream().anyMatch(r -> "5000".equals(r.param("count"))
                && "0".equals(r.param("startIndex"))));
        // Leaving the panel stops the featured games' carousel.
        panelScreen.pause();
    }

    @Test
    public void socialServicesWorkOnWhatTheServerHolds() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Seeds one appdata entry straight on the server record so deleteEntries has something to
        // remove; the callback stores the deleted list, which also ends the wait.
        player.appdata.put("level", "7");
        Appdata.deleteEntries(Arrays.asList("level"), (status, error, deleted) -> result.set(deleted));
        Wait.until(() -> result.get() != null);
        assertTrue(player.appdata.isEmpty());

        StandIns.platform().addNgWord("noob");
        result.set(null);
        // The text has "NOOB" in capitals while the banned word is "noob", so a false result shows
        // the check ignores case.
        USCommonProfanityService.checkProfanity("what a NOOB", Ralnevan.getInstance().newClientFactory(),
                Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(),
                new IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler() {
                    public void onComplete(boolean valid) {
                        result.set(valid);
                    }

                    public void onError(Error error) {
                    }
                });
        Wait.until(() -> result.get() != null);
        assertEquals(false, result.get());

        result.set(null);
        // The score is written first, then read back with a separate request asking for value and
        // rank, so the read shows the update reached the server.
        USCommonLeaderboardService.updateCurrentUserScore(Ralnevan.getInstance().newClientFactory(),
                Ralnevan.getInstance().getBootServer(), Ralnevan.getInstance().getAppKey(), "raid", 1200,
                new IRalnevanHttpResponseHandler.OnUpdateCurrentUserScoreResponseHandler() {
                    public void onComplete(Score score) {
                        result.set(score);
                    }

                    public void onError(Error error) {
                    }
                });
        Wait.until(() -> result.get() != null);
        result.set(null);
        USCommonLeaderboardService.getScore(Ralnevan.getInstance().newClientFactory(), Ralnevan.getInstance().getBootServer(),
                Ralnevan.getInstance().getAppKey(), "raid", player.id, Arrays.asList("value", "rank"),
                new IRalnevanHttpResponseHandler.OnGetScoreResponseHandler() {
                    public void onComplete(Score score) {
                        result.set(score);
                    }

                    public void onError(Error error) {
                    }
                });
        Wait.until(() -> result.get() != null);
        // The third argument 0 is the allowed difference in JUnit's floating-point assertEquals,
        // so the score must be exactly 1200.
        assertEquals(1200, ((Score) result.get()).getValue(), 0);
    }

    @Test
    public void settingsInputIsCheckedBeforeSaving() {
        // Checks the input rules on a bare USUserSettingsImpl: an empty password pair passes, four
        // characters (abcd) pass while three (abc) fail on length, and a space fails on content
        // even at five characters.
        USUserSettingsImpl rules = new USUserSettingsImpl();
        assertEquals(USUserSettingsActivity.SaveError.NONE, rules.validateInput("a.b@example.com", "", ""));
        assertEquals(USUserSettingsActivity.SaveError.INVALID_EMAIL, rules.validateInput("a.b@", "", ""));
        assertEquals(USUserSettingsActivity.SaveError.INVALID_PASSWORD_CONFIRMATION, rules.validateInput("a@b.co", "abcd", "abce"));
        assertEquals(USUserSettingsActivity.SaveError.INVALID_PASSWORD_LENGTH, rules.validateInput("a@b.co", "abc", "abc"));
        assertEquals(USUserSettingsActivity.SaveError.NONE, rules.validateInput("a@b.co", "abcd", "abcd"));
        assertEquals(USUserSettingsActivity.SaveError.INVALID_PASSWORD_CONTENT, rules.validateInput("a@b.co", "ab cd", "ab cd"));
    }
}
