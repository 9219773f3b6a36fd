/*
 * Exercises how the game activity handles links that its web view is asked to follow. The covered
 * schemes are sound, an in-app web view, mail and the browser, along with header news, footer and
 * menu buttons and the sound settings. setUp records every MediaPlayer the code creates and gives
 * each media source a duration of 150 with no preparation delay, then starts the game. follow
 * hands a URL to the game's web view client as the page would, and loaded reads the last URL the
 * web view loaded. Fields of the footer and menu views are reached by reflection.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.NoAuthWebView;
import com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib.settingActivity;
import com.ralnevan.ww.a804.RAGNABREAK_Android.widgets.WGFWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;
import standin.StandIns;
import testsupport.Game;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {

    private static final String PAGES = "http://localhost:18531/game/page/";

    private WebGameFrameworkActivity game;
    /**
     * Filled by the create listener in setUp in creation order, so the last entry belongs to the
     * latest sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game = Game.start();
    }

    private WGFWebView webView() {
        return game.getGameViewController().getWebView();
    }

    /** A link on the game page, as the web view asks the game's client before following it. */
    private boolean follow(String url) {
        // Returns true when the client handled the URL itself instead of letting the web view load
        // it.
        return game.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    /**
     * getDeclaredField searches only the owner's own class, so a field inherited from a parent
     * class would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Gives the first direct child of the frame with the given type, or null when there is none,
     * which lets a test check that a view was removed.
     */
    private <T extends View> T child(Class<T> type) {
        ViewGroup frame = game.getGameViewController().getFrameView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (type.isInstance(frame.getChildAt(i))) {
                return type.cast(frame.getChildAt(i));
            }
        }
        return null;
    }

    private String loaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void aSoundHookPlaysAndStops() throws Exception {
        // A sound with id 2 on channel 0 and loop=1 creates one player, which is started and set
        // to loop.
        assertTrue(follow("sound:PLAY_SOUND_KEY?id=2&channel=0&loop=1"));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());

        // Stopping channel 0 releases that player, so its state is END rather than merely stopped.
        follow("sound:PLAY_STOP_SOUND_KEY?channel=0");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aWebaccessLinkOpensTheWebViewWhoseResultLoadsOrReloadsTheGame() throws Exception {
        // Everything after url= is taken as the target, so the target's own query, id=3, survives.
        follow("webaccess:?url=http://forum.example/board?id=3");
        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(NoAuthWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/board?id=3", opened.getStringExtra("URL"));
        assertEquals(2, opened.getIntExtra("TYPE", 0));

        // The page there leads back to a game page: the game loads it.
        NoAuthWebView browser = Robolectric.buildActivity(NoAuthWebView.class, opened).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://forum.example/board?id=3", shadowOf(page).getLastLoadedUrl());
        // The browser page does not load a game page itself; it hands the URL back as its result,
        // and the game then loads it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGES + "4"));
        // Delivers the browser's result to the game as the system would when the started activity
        // finishes.
        shadowOf(game).receiveResult(opened, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(PAGES + "4", loaded());

        // The player goes back from there: the game page is reloaded.
        follow("webaccess:?url=http://forum.example/");
        Intent second = shadowOf(game).getNextStartedActivityForResult().intent;
        NoAuthWebView back = Robolectric.buildActivity(NoAuthWebView.class, second).setup().get();
        // Leaving by Back gives a result that makes the game reload its page, one reload more than
        // the count taken before.
        back.onBackPressed();
        int reloads = shadowOf(webView()).getReloadInvocations();
        shadowOf(game).receiveResult(second, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(reloads + 1, shadowOf(webView()).getReloadInvocations());
    }

    @Test
    public void aMailtoLinkStartsTheMailerWithTheDecodedText() {
        // The subject and body are form-encoded: a plus sign becomes a space and %21 becomes an
        // exclamation mark.
        follow("mailto:support@example.com?subject=Lost+item%21&body=My+sword+is+gone");
        Intent mail = shadowOf(game).getNextStartedActivity();

        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the address before the query stays in the data URI.
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Lost item!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My sword is gone", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBrowserLinkStartsTheBrowser() {
        // As with webaccess, everything after url= is the target, query included.
        follow("browser:?url=http://news.example/patch?v=2");
        Intent view = shadowOf(game).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/patch?v=2", view.getDataString());
    }

    @Test
    public void updateInfoFillsTheNewsListAndTheBadge() throws Exception {
        // The news items are added to the game server's record of the logged-in player before the
        // update request is made.
        GameServer.PlayerRecord player = StandIns.game().player(StandIns.platform().userByGamertag(Game.PLAYER).id);
        player.news.add(new String[] {"Raid tonight", PAGES + "5"});
        player.news.add(new String[] {"New cards", PAGES + "6"});
        GameHeaderView header = child(GameHeaderView.class);
        int headerViews = header.getChildCount();

        // A page start whose URL carries gupdate=1 triggers the update-info request; here it
        // brings back two news items.
        game.getGameViewController().getWebViewClient().onPageStarted(webView(), PAGES + "1?gupdate=1", null);
        Wait.until(() -> game.updateInfoConnect.newsNum == 2);
        // One header view is added for each news item.
        assertEquals(headerViews + 2, header.getChildCount());

        // Laying out the news list must give exactly one entry per title, and clicking that entry
        // loads the page paired with it.
        game.getGameViewController().setNewsInfo();
        List<TextView> entries = new ArrayList<>();
        for (TextView view : find(game.getGameViewController().getFrameView(), TextView.class, new ArrayList<>())) {
            if ("Raid tonight".contentEquals(view.getText())) {
                entries.add(view);
            }
        }
        assertEquals(1, entries.size());
        entries.get(0).performClick();
        assertEquals(PAGES + "5", loaded());
    }

    @Test
    public void footerAndMenuButtonsLoadTheirPages() throws Exception {
        GameFooterView footer = child(GameFooterView.class);
        ((View) field(footer, "customButton1")).performClick();
        assertEquals(PAGES + "17", loaded());

        ((View) field(footer, "customButton6")).performClick();
        GameMenuView menu = child(GameMenuView.class);
        ((View) field(menu, "menuButton1")).performClick();
        assertEquals(PAGES + "2", loaded());
        // Once a menu button has been used, the menu view is gone from the frame.
        assertNull(child(GameMenuView.class));
    }

    @Test
    public void theSoundSettingsChangeTheVolumesAndKeepThem() throws Exception {
        // setMenu shows the menu so that its tenth button can open the settings screen.
        game.getGameViewController().setMenu();
        ((View) field(child(GameMenuView.class), "menuButton10")).performClick();
        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        // The settings screen is opened with the current BGM volume, 100 before any change.
        assertEquals(100, opened.getIntExtra("BGM_VOL", -1));

        settingActivity settings = Robolectric.buildActivity(settingActivity.class, opened).setup().get();
        List<SeekBar> bars = new ArrayList<>();
        ViewGroup layout = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Seek bars are collected in layout order; setting the first to 40 and the second to 0
        // shows up below as prefbgmkey and prefsekey.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SeekBar) {
                bars.add((SeekBar) layout.getChildAt(i));
            }
        }
        bars.get(0).setProgress(40);
        bars.get(1).setProgress(0);
        // The last child of the layout is the control that finishes the settings screen with its
        // result.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(game).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The values are saved in the settingkey preferences, so they outlast the settings screen.
        assertEquals(40, game.getSharedPreferences("settingkey", Context.MODE_PRIVATE).getInt("prefbgmkey", -1));
        assertEquals(0, game.getSharedPreferences("settingkey", Context.MODE_PRIVATE).getInt("prefsekey", -1));
        follow("sound:PLAY_SOUND_KEY?id=4&channel=0&loop=0");
        // The next sound on channel 0 plays at 40/100 = 0.4, so the saved BGM volume is applied to
        // it.
        assertEquals(0.4f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0.001f);
    }

    @Test
    public void hookParametersAreReadBetweenTheirKeyAndTheEnd() {
        // The value runs from the key to the next end marker, or to the end of the string when
        // there is none, as for channel=1. A missing key gives 0.
        assertEquals(12, game.getIntHookParam("sound:play?id=12&channel=1", "id=", "&"));
        assertEquals(1, game.getIntHookParam("sound:play?id=12&channel=1", "channel=", "&"));
        assertEquals(0, game.getIntHookParam("sound:play?id=12", "loop=", "&"));
        // A null end marker takes everything after the key, so b&c stays whole; with & the value
        // stops at b; a missing key gives null.
        assertEquals("b&c", WebGameFrameworkActivity.getStringHookParam("a?url=b&c", "url=", null));
        assertEquals("b", WebGameFrameworkActivity.getStringHookParam("a?url=b&c", "url=", "&"));
        assertNull(WebGameFrameworkActivity.getStringHookParam("a?x=b", "url=", "&"));
    }
}
