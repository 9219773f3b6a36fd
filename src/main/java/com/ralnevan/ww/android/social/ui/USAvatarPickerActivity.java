/*
 * onCreate makes a grid the whole screen, then sends a GET for the app's avatar list on the boot
 * server. On success, the response's "entry" array becomes a list of icon URLs, which is handed to
 * an AvatarAdapter. Each cell downloads its icon through ImageDownloader, showing the no_user_icon
 * drawable meanwhile, and a tap on a cell ends the activity with that URL. A request error or a
 * client that cannot be built only shows a toast and leaves the grid empty.
 */
package com.ralnevan.ww.android.social.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.activity.RalnevanActivity;
import com.ralnevan.global.android.image.ImageOptions;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.ui.AvatarAdapter;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.ImageDownloader;
import com.ralnevan.ww.android.network.util.RalnevanRequestHelper;
import com.ralnevan.ww.android.util.MessageToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the player pick a profile icon from the platform's badges ("badges"). It ends with RESULT_OK
 * and the chosen icon's URL under "url"; the profile panel hands that result (request code
 * {@link #REQUEST_CODE}) to the profile tab.
 */
public class USAvatarPickerActivity extends RalnevanActivity {

    /** The request code of the picker, as the profile panel passes its result on. */
    public static final int REQUEST_CODE = 1337;

    /** A caller's own picker behaviour, handed to the profile panel as an extra. */
    public interface IUSAvatarPickerActivity extends Serializable {
    }

    /**
     * Kept as a field because the response callback fills it after onCreate has returned.
     */
    private GridView grid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // The same 96 is passed to ImageOptions for each downloaded icon.
        grid.setColumnWidth(96);
        setContentView(grid);
        try {
            RalnevanHttpClient client = Ralnevan.getInstance().newClientFactory().newClient(1);
            client.setBaseURL(RalnevanRequestHelper.getAvatarsRequestUrl(Ralnevan.getInstance().getBootServer(),
                    Ralnevan.getInstance().getAppKey()));
            HttpRequest request = new HttpRequest();
            request.setMethod("GET");
            client.sendRequest(request, new RalnevanJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray entries = response.optJSONArray("entry");
                    List<String> icons = new ArrayList<String>();
                    // A missing "entry" array gives an empty list, so the grid shows no icons. An
                    // entry without "url" adds an empty string, because optString returns "" for a
                    // missing key.
                    for (int i = 0; entries != null && i < entries.length(); i++) {
                        icons.add(entries.optJSONObject(i).optString("url"));
                    }
                    showIcons(icons);
                }

                @Override
                public void onError(Error error, JSONObject response) {
                    // The activity stays open with an empty grid; leaving with Back sets no
                    // result, so the caller gets no URL.
                    MessageToast.create(USAvatarPickerActivity.this, error.getLocalizedDescription()).show();
                }
            });
        } catch (InvalidCredentialsConfigurationException e) {
            // Thrown when the client cannot be built: no request is sent and the grid stays empty.
            MessageToast.create(this, getString(Ralnevan.__private.getStringId("unknown_error"))).show();
        }
    }

    private void showIcons(List<String> icons) {
        grid.setAdapter(new AvatarAdapter(this, 0, icons, new AvatarAdapter.GetAvatarData() {
            public View.OnClickListener getOnClickListener(final String icon) {
                return new View.OnClickListener() {
                    public void onClick(View v) {
                        // The result intent carries the chosen icon's URL, and finish returns
                        // control to the caller.
                        setResult(RESULT_OK, new Intent().putExtra("url", icon));
                        finish();
                    }
                };
            }

            public void setImageViewUri(ImageView imageView, String icon) {
                // Each cell gets a new downloader, which starts its own thread, and the
                // placeholder is decoded from resources again for every cell.
                new ImageDownloader().download(icon, imageView, BitmapFactory.decodeResource(getResources(),
                        Ralnevan.__private.getDrawableId("no_user_icon")), new ImageOptions(96, 0));
            }
        }));
    }
}
