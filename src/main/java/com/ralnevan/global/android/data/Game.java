package com.ralnevan.global.android.data;

import org.json.JSONObject;

/**
 * A game of the platform as the games list answers it. Carousel games are also featured at the top
 * of the list; the indexes are the positions that the list screen gives them.
 */
public class Game {

    private String gameId;
    private String appKey;
    private String name;
    private String description;
    private String iconUrl;
    private String featuredImageUrl;
    private String pictureUrl;
    private String downloadUrl;
    private boolean carouselGame;
    private int carouselIndex = -1;
    private int listIndex = -1;

    public static Game createFromJson(JSONObject json) {
        Game game = new Game();
        game.gameId = json.optString("id", null);
        game.appKey = json.optString("appKey", null);
        game.name = json.optString("name", null);
        game.description = json.optString("description", null);
        game.iconUrl = json.optString("iconUrl", null);
        game.featuredImageUrl = json.optString("featuredImageUrl", null);
        game.pictureUrl = json.optString("pictureUrl", null);
        game.downloadUrl = json.optString("downloadUrl", null);
        game.carouselGame = json.optBoolean("carousel", false);
        return game;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getName() {
        return name;
    }

    /** The title shown in lists: the game's name. */
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isCarouselGame() {
        return carouselGame;
    }

    public void setCarouselIndex(int carouselIndex) {
        this.carouselIndex = carouselIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }
}
