/*
 * Robolectric tests of the community web view and its JavaScript bridge. openCommunity calls
 * Service.showCommunityUI and builds RalnevanWebViewActivity. loadedPage waits for the shard's
 * WebView to load a URL and then signals documentLoaded, as the page would. call sends an
 * mbg-bridge URL holding a JSON message, and answer reads the reply from the next
 * javascript:Router.incomingMessages URL. In every reply, parameterValues holds a status (0 for
 * success), then an error object or null, then any results. The tests cover appdata, the
 * blacklist, the current user, reading debits, and Facebook sign-in, registration, linking,
 * friends and feed posts.
 */
package com.ralnevan.global.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.android.FacebookStandIn;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.StandIns;
import testsupport.Game;
import testsupport.Sdk;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CommunityWebViewTest {

    /**
     * Started anew in setUp; it hosts the community UI.
     */
    private WebGameFrameworkActivity game;
    /**
     * Both references are set once by the community callback and stay null until it runs.
     */
    private final AtomicReference<DismissableAPIStatus> status = new AtomicReference<>();
    private final AtomicReference<Error> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        game = Game.start();
    }

    /** The community UI, as the game's community mark opens it; returns the web view activity. */
    private RalnevanWebViewActivity openCommunity() {
        Service.showCommunityUI(game, new Service.IShowCommunityUICallback() {
            public void onComplete(DismissableAPIStatus result, Error failure) {
                status.set(result);
                error.set(failure);
            }
        });
        return Sdk.next(game, RalnevanWebViewActivity.class).setup().get();
    }

    /** The community page, loaded and ready (it has called JSUIWindow.documentLoaded()). */
    private WebView loadedPage() throws Exception {
        RalnevanWebViewActivity activity = openCommunity();
        // The WebView is made on the shard after the activity starts, so the wait needs the view
        // to exist and a URL to have been loaded.
        Wait.until(() -> WebViewShardHolder.getShard().getWebView() != null
                && shadowOf(WebViewShardHolder.getShard().getWebView()).getLastLoadedUrl() != null);
        WebView page = WebViewShardHolder.getShard().getWebView();
        ((JSUIWindow) shadowOf(page).getJavascriptInterface("JSUIWindow")).documentLoaded();
        Wait.idleFor(50);
        return page;
    }

    /** A bridge call from the page; returns the message that the page's Router gets back. */
    private JSONObject bridge(WebView page, String className, String methodName, JSONArray args) throws Exception {
        call(page, className, methodName, args);
        return answer(page);
    }

    private void call(WebView page, String className, String methodName, JSONArray args) throws Exception {
        // The callback id is appended as the last parameter, and answer() checks that the reply
        // names it; this changes the caller's args array.
        args.put("cb-1");
        String messages = new JSONArray().put(new JSONObject().put("className", className).put("methodName", methodName)
                .put("parameterValues", args)).toString();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mbg-bridge:///" + Uri.encode(messages));
    }

    /** The next answer that the page's Router gets. */
    private JSONObject answer(WebView page) throws Exception {
        String prefix = "javascript:Router.incomingMessages([";
        Wait.until(() -> shadowOf(page).getLastLoadedUrl().startsWith(prefix));
        String url = shadowOf(page).getLastLoadedUrl();
        // Cutting off the prefix, which ends in "[", and the trailing "]);" leaves the single
        // reply object.
        JSONObject answer = new JSONObject(url.substring(prefix.length(), url.length() - "]);".length()));
        assertEquals("cb-1", answer.getString("callback"));
        return answer;
    }

    private String playerId() {
        return StandIns.platform().userByGamertag(Game.PLAYER).id;
    }

    @Test
    public void theCommunityPageOpensAndItsDismissGivesDismiss() throws Exception {
        WebView page = loadedPage();
        // The page is loaded over https from the local server with a cacheBuster query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://localhost:18531/android/2/en/pages/community.html?cacheBuster="));

        ((JSUIWindow) shadowOf(page).getJavascriptInterface("JSUIWindow")).dismissWindow();
        Wait.until(() -> status.get() != null);
        assertEquals(DismissableAPIStatus.dismiss, status.get());
        assertNull(error.get());
    }

    @Test
    public void withoutNetworkTheCommunityEndsInTheNetworkError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the community UI end with an error status and
        // NETWORK_UNAVAILABLE, and the activity finishes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RalnevanWebViewActivity activity = openCommunity();
        Wait.until(() -> status.get() != null);

        assertEquals(DismissableAPIStatus.error, status.get());
        assertEquals(ErrorMap.NETWORK_UNAVAILABLE.getCode(), error.get().getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageWritesAndReadsAppdata() throws Exception {
        WebView page = loadedPage();
        // updateEntries takes a list of keys and a list of values in the same order; the reply
        // lists the keys that were written.
        JSONObject written = bridge(page, "Appdata", "updateEntries",
                new JSONArray().put(new JSONArray().put("level")).put(new JSONArray().put("7")));
        assertEquals("[0,null,[\"level\"]]", written.getJSONArray("parameterValues").toString());
        assertEquals("7", StandIns.platform().user(playerId()).appdata.get("level"));

        JSONObject read = bridge(page, "Appdata", "getEntriesAsLists", new JSONArray().put(new JSONArray().put("level").put("guild")));
        // Only "level" comes back for the keys level and guild, because guild was never written.
        assertEquals("[0,null,[\"level\"],[\"7\"]]", read.getJSONArray("parameterValues").toString());
    }

    @Test
    public void thePageChecksAndListsTheBlacklist() throws Exception {
        PlatformServer.UserRecord rival = StandIns.platform().addUser("rival", "pw", "rival@example.com");
        StandIns.platform().user(playerId()).blocked.add(rival.id);
        WebView page = loadedPage();

        // checkBlacklist answers true for the blocked rival and false for the unknown id "9999".
        assertEquals("[0,null,true]", bridge(page, "Blacklist", "checkBlacklist", new JSONArray().put(rival.id))
                .getJSONArray("parameterValues").toString());
        assertEquals("[0,null,false]", bridge(page, "Blacklist", "checkBlacklist", new JSONArray().put("9999"))
                .getJSONArray("parameterValues").toString());
        // The result list is at index 2 of parameterValues; each entry has the blocked user's id
        // and nickname.
        JSONArray listed = bridge(page, "Blacklist", "getBlacklist", new JSONArray().put(0).put(10)).getJSONArray("parameterValues");
        assertEquals(rival.id, listed.getJSONArray(2).getJSONObject(0).getString("id"));
        assertEquals("rival", listed.getJSONArray(2).getJSONObject(0).getString("nickname"));
    }

    @Test
    public void thePageGetsTheCurrentUser() throws Exception {
        JSONArray answer = bridge(loadedPage(), "People", "getCurrentUser", new JSONArray()).getJSONArray("parameterValues");

        // Index 0 is the success status and index 2 is the user object.
        assertEquals(0, answer.getInt(0));
        assertEquals(Game.PLAYER, answer.getJSONObject(2).getString("nickname"));
        assertEquals(playerId(), answer.getJSONObject(2).getString("id"));
    }

    @Test
    public void thePageReadsATransactionAndGetsErrorsAsCodeAndDescription() throws Exception {
        StandIns.platform().addItem("potion", "Potion", 5);
        PlatformServer.DebitRecord debit = StandIns.platform().createDebit(playerId(), "potion", 2, "shop");
        WebView page = loadedPage();

        // A debit that exists comes back at index 2 with state "new" and its comment.
        JSONArray found = bridge(page, "Debit", "getTransaction", new JSONArray().put(debit.id)).getJSONArray("parameterValues");
        assertEquals(0, found.getInt(0));
        assertEquals("new", found.getJSONObject(2).getString("state"));
        assertEquals("shop", found.getJSONObject(2).getString("comment"));

        // An unknown id gives status 1, an error at index 1 with code 404 and a description, and
        // null at index 2.
        JSONArray missing = bridge(page, "Debit", "getTransaction", new JSONArray().put("404")).getJSONArray("parameterValues");
        assertEquals(1, missing.getInt(0));
        assertEquals(404, missing.getJSONObject(1).getInt("code"));
        assertEquals("No such transaction", missing.getJSONObject(1).getString("description"));
        assertTrue(missing.isNull(2));
    }

    /** Facebook's sign-in screen, which the SDK opens over the page, signs the device's account in. */
    private JSONObject signedIn(WebView page, String className, String methodName, JSONArray args) throws Exception {
        // The bridge call starts the sign-in screen on the shard's activity, so that screen has to
        // be built before any reply can arrive.
        call(page, className, methodName, args);
        android.app.Activity host = WebViewShardHolder.getShard().getActivity();
        Sdk.next(host, com.ralnevan.global.android.social.common.FacebookInitActivity.class).setup();
        return answer(page);
    }

    @Test
    public void facebookLoginFindsTheUserWhoHasTheAccount() throws Exception {
        FacebookStandIn.addAccount("fb-1", "Hero", "Smith", "hero@example.com");
        // deviceAccount picks which account the sign-in screen signs in.
        FacebookStandIn.deviceAccount = "fb-1";
        StandIns.platform().user(playerId()).socialIds.put("facebook", "fb-1");

        JSONArray answer = signedIn(loadedPage(), "Ralnevan", "loginToRalnevanWithFacebook", new JSONArray())
                .getJSONArray("parameterValues");
        // The status is compared as a RalnevanFacebookLoginStatus ordinal; the found user is at
        // index 3.
        assertEquals(Ralnevan.__private.RalnevanFacebookLoginStatus.success.ordinal(), answer.getInt(0));
        assertEquals(playerId(), answer.getJSONObject(3).getString("id"));
    }

    @Test
    public void aNewFacebookUserNeedsAnAccountAndRegistersOne() throws Exception {
        FacebookStandIn.addAccount("fb-2", "Nova", "Lee", "nova@example.com");
        FacebookStandIn.deviceAccount = "fb-2";
        WebView page = loadedPage();

        JSONArray login = signedIn(page, "Ralnevan", "loginToRalnevanWithFacebook", new JSONArray()).getJSONArray("parameterValues");
        // An account linked to no user gives needsAccount, after which registerUserWithFacebook
        // creates "novalee" with the Facebook id and mail.
        assertEquals(Ralnevan.__private.RalnevanFacebookLoginStatus.needsAccount.ordinal(), login.getInt(0));
        JSONArray registered = bridge(page, "Ralnevan", "registerUserWithFacebook", new JSONArray().put("novalee").put(true))
                .getJSONArray("parameterValues");
        assertEquals(0, registered.getInt(0));
        PlatformServer.UserRecord created = StandIns.platform().userByGamertag("novalee");
        assertEquals("fb-2", created.socialIds.get("facebook"));
        assertEquals("nova@example.com", created.email);
    }

    @Test
    public void aFacebookAccountThatHidesItsBirthYearStillRegisters() throws Exception {
        // The birthday has month and day but no year.
        FacebookStandIn.addAccount("fb-7", "Ivy", "Park", "ivy@example.com").put("birthday", "07/04");
        FacebookStandIn.deviceAccount = "fb-7";
        WebView page = loadedPage();
        signedIn(page, "Ralnevan", "loginToRalnevanWithFacebook", new JSONArray());

        JSONArray registered = bridge(page, "Ralnevan", "registerUserWithFacebook", new JSONArray().put("ivypark").put(true))
                .getJSONArray("parameterValues");
        assertEquals(0, registered.getInt(0));
        assertEquals("fb-7", StandIns.platform().userByGamertag("ivypark").socialIds.get("facebook"));
    }

    @Test
    public void aCancelledFacebookSignInClosesItsScreenAndAnswersCancel() throws Exception {
        WebView page = loadedPage();
        // No account is set as the device account in this test, so the sign-in is cancelled.
        call(page, "FacebookSession", "ensureConnected", new JSONArray());
        android.app.Activity signIn = Sdk.next(WebViewShardHolder.getShard().getActivity(),
                com.ralnevan.global.android.social.common.FacebookInitActivity.class).setup().get();

        // The cancel reaches the page as error code 17 at index 1.
        assertEquals(17, answer(page).getJSONArray("parameterValues").getJSONObject(1).getInt("code"));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void theCurrentUserIsLinkedToTheFacebookAccount() throws Exception {
        FacebookStandIn.addAccount("fb-3", "Hero", "Smith", "hero@example.com");
        FacebookStandIn.deviceAccount = "fb-3";
        WebView page = loadedPage();

        // ensureConnected signs in first, then linking stores fb-3 on the current player's record.
        assertEquals("[0,null]", signedIn(page, "FacebookSession", "ensureConnected", new JSONArray())
                .getJSONArray("parameterValues").toString());
        assertEquals("[0,null]", bridge(page, "Ralnevan", "linkCurrentUserToCurrentFacebookAccount", new JSONArray())
                .getJSONArray("parameterValues").toString());
        assertEquals("fb-3", StandIns.platform().user(playerId()).socialIds.get("facebook"));
    }

    @Test
    public void facebookFriendsAreFetchedAndTheGameIsSharedToTheFeed() throws Exception {
        FacebookStandIn.addAccount("fb-4", "Hero", "Smith", "hero@example.com");
        FacebookStandIn.addAccount("fb-5", "Bea", "Moss", "bea@example.com");
        FacebookStandIn.addAccount("fb-6", "Al", "Ray", "al@example.com");
        // fb-4 has two friends; fetchFriends with the arguments 1 and 1 returns one of them, Bea
        // Moss.
        FacebookStandIn.friends.get("fb-4").add("fb-5");
        FacebookStandIn.friends.get("fb-4").add("fb-6");
        FacebookStandIn.deviceAccount = "fb-4";
        // shareToFeed builds the post from this game's record: its name "Ragna" and its id g7.
        StandIns.platform().addGame(new JSONObject().put("id", "g7").put("appKey", "YOUR_APP_ID").put("name", "Ragna")
                .put("pictureUrl", "http://localhost:18531/g7.png"));
        WebView page = loadedPage();
        signedIn(page, "FacebookSession", "ensureConnected", new JSONArray());

        JSONArray friends = bridge(page, "FacebookSession", "fetchFriends", new JSONArray().put(1).put(1))
                .getJSONArray("parameterValues");
        assertEquals(1, friends.getJSONArray(2).length());
        assertEquals("Bea Moss", friends.getJSONArray(2).getJSONObject(0).getString("name"));

        assertEquals("[0,null]", bridge(page, "FacebookSession", "shareToFeed", new JSONArray())
                .getJSONArray("parameterValues").toString());
        java.util.Map<String, String> post = FacebookStandIn.feeds.get("fb-4").get(0);
        assertEquals("Play Ragna with me", post.get("name"));
        assertEquals("Join me and get a starter pack", post.get("description"));
        // The link is built from the game id g7 with fixed tracking parameters.
        assertEquals("http://ralnevan.com/games/g7/download?utm_medium=Facebook&utm_campaign=Game+Invites&utm_source=Ralnevan+Client",
                post.get("link"));
    }
}
