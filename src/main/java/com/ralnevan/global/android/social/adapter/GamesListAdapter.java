package com.ralnevan.global.android.social.adapter;

import android.app.Activity;

import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.social.ui.GamesAdapter;

import java.util.List;

/**
 * {@link GamesAdapter} under the name that the games list uses; the featured games swap every
 * five seconds.
 */
public class GamesListAdapter extends GamesAdapter {

    private static final long CAROUSEL_SWAP_MILLIS = 5000;

    public GamesListAdapter(Activity activity, List<Game> games) {
        super(activity, 0, games);
    }

    public void startCarouselTimer(List<Game> featuredGames) {
        initFeaturedGamesCarousel(featuredGames, CAROUSEL_SWAP_MILLIS);
    }

    public void stopCarouselTimer() {
        cancelTimer();
    }
}
