/*
 * Shows a list of games with a rotating carousel of featured entries. Each onResume shows a
 * progress dialog and calls Games.getGames. The callback dismisses the dialog and, on success,
 * numbers the games for the list and the carousel, puts the first carousel game at the front,
 * reports a CAROUSELDISPLAY analytics event and installs a fresh GamesListAdapter. The resumed
 * flag, set in onResume and cleared in onPause, decides whether the carousel timer starts when the
 * response arrives, and onPause stops it.
 */
package com.ralnevan.ww.android.social.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.ReportEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanListActivity;
import com.ralnevan.global.android.log.Logger;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.adapter.GamesListAdapter;
import com.ralnevan.global.android.social.common.Games;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class USGamesListActivity  extends RalnevanListActivity
{
    /**
     * Last loaded list, including the duplicate of the first carousel game at index 0.
     */
    private List<Game> games;
    private GamesListAdapter adapter;
    private ProgressDialog progressDialog;
    private final long timeoutMillis = 20000;
    /**
     * Games flagged for the carousel, in load order; handed to the adapter's carousel timer.
     */
    private ArrayList<Game> displayedGames = new ArrayList<Game>();
    /**
     * True between onResume and onPause, so a response that arrives while paused does not start
     * the timer.
     */
    private boolean resumed;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_gameslist"));
    }

    /**
     * The field is cleared whether or not the dialog was still showing, so onResume always builds
     * a new one.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.resumed = true;

        // A dialog left from an earlier resume is dismissed first, so at most one is tracked.
        this.dismissProgressDialog();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(Ralnevan.__private.getStringId("please_wait"));
        this.progressDialog.setMessage(this.getString(Ralnevan.__private.getStringId("loading_data")));
        this.progressDialog.show();

        Games.getGames(5000, 0, new com.ralnevan.global.android.social.common.Games.IGetGamesCallback() {

            @Override
            public final void onComplete(SimpleAPIStatus simpleAPIStatus, com.ralnevan.global.android.lang.Error error, List<Game> games, int totalGames, int maxPages)
            {
                // The dialog closes on every outcome; a non-success status leaves the current list
                // and adapter untouched.
                USGamesListActivity.this.dismissProgressDialog();

                // We're finishing, we don't need to set up our adapter or carousel timer
                if (USGamesListActivity.this.isFinishing()) {
                    Logger.debug("USGamesListActivity", "We're finishing, so we don't need to setup our adapter or carousel timer");
                    return;
                }

                // if the games load then create the adapter and fill the list with the games
                if (simpleAPIStatus == SimpleAPIStatus.success) {

                    // Set the games list
                    USGamesListActivity.this.games = games;

                    // Determine the displayed games
                    USGamesListActivity.this.displayedGames = new ArrayList<Game>();
                    // ordinal counts every game, displayedOrdinal only carousel games. For games A
                    // (carousel), B and C (carousel), the list indexes are 0, 1, 2, the carousel
                    // indexes are 0 for A and 1 for C, and displayedGames is [A, C].
                    int ordinal = 0;
                    int displayedOrdinal = 0;
                    for (final Game game : games) {
                        if (game.isCarouselGame()) {
                            game.setCarouselIndex(displayedOrdinal++);
                            USGamesListActivity.this.displayedGames.add(game);
                        }

                        // Record each game's position in the list
                        game.setListIndex(ordinal++);
                    }

                    // Add the first game to the front of the games list so we get two instances of it
                    if (USGamesListActivity.this.displayedGames.size() > 0) {
                        // The insertion happens after numbering, so nothing is renumbered: with
                        // [A, B, C] above, games becomes [A, A, B, C], both entries the same
                        // object with list index 0. It also changes the list the callback
                        // received.
                        USGamesListActivity.this.games.add(0, USGamesListActivity.this.displayedGames.get(0));

                        // Send a carouseldisplay analytics event
                        String displayedAppKeys = "";
                        for (int i = 0; i < USGamesListActivity.this.displayedGames.size(); i++) {
                            displayedAppKeys += ((i > 0) ? ", " : "") + USGamesListActivity.this.displayedGames.get(i).getAppKey();
                        }
                        JSONObject jsonParams = new JSONObject();
                        try {
                            jsonParams.put("displayed_appkeys", displayedAppKeys);
                            Ralnevan.__private.getEventReporter().report(new ReportEvent("CAROUSELDISPLAY", jsonParams));
                        } catch (Exception e) {
                            Logger.logException("USGamesListActivity", "Error reporting analytics event:", e);
                        }
                    } else {
                        try {
                            // With no carousel game the event is still reported, with null
                            // parameters.
                            Ralnevan.__private.getEventReporter().report(new ReportEvent("CAROUSELDISPLAY", null));
                        } catch (IEventReporter.EventReportException e) {
                            Logger.logException("USGamesListActivity", "Error reporting analytics event:", e);
                        }
                    }

                    // The old adapter's timer is stopped before it is replaced, so only one
                    // carousel timer runs.
                    if (USGamesListActivity.this.adapter != null) {
                        USGamesListActivity.this.adapter.stopCarouselTimer();
                    }
                    USGamesListActivity.this.adapter = new GamesListAdapter(USGamesListActivity.this, USGamesListActivity.this.games);
                    USGamesListActivity.this.setListAdapter(USGamesListActivity.this.adapter);

                    // Start the timer
                    if (USGamesListActivity.this.resumed) {
                        USGamesListActivity.this.adapter.startCarouselTimer(USGamesListActivity.this.displayedGames);
                    }
                }
            }});
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;

        // Only the timer stops on pause; the adapter stays so the list remains filled.
        if (adapter != null) {
            adapter.stopCarouselTimer();
        }
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        super.onDestroy();
    }
}
