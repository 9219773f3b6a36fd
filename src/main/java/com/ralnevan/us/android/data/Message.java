package com.ralnevan.us.android.data;

/**
 * A message that the message queue shows to the player: a title and a text.
 */
public class Message {

    protected String title = "";
    protected String text = "";

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
