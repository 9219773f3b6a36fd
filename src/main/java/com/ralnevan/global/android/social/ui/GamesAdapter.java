/*
 * Lists games, with a header row at position 0 that shows a featured game's large image. The
 * header can be swiped, or rotated on a timer, through a separate featured list. getView builds
 * position 0 from a header layout and every other position from an item layout, caching child
 * views in a ViewHolder whose recorded position keeps header views out of recycling. The carousel
 * state is the featured list, currentFeaturedIndex and slot 0 of items. A timer tick or a fling
 * replaces items[0] with another featured game and posts notifyDataSetChanged, which rebuilds the
 * header. initFeaturedGamesCarousel must run before any swipe, and cancelTimer stops the rotation.
 */
package com.ralnevan.global.android.social.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.global.android.widget.ScaleImageFilter;
import com.ralnevan.ww.android.network.util.ImageDownloader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamesAdapter extends ArrayAdapter<Game>
{

    private static final String TAG = "GamesAdapter";
    
    private List<Game>          featuredGames;
    
    private int                 currentFeaturedIndex = 0;
    
    /**
     * Replaced by initFeaturedGamesCarousel, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private Timer               swapTimer            = new Timer();

    private List<Game>          items;

    LayoutInflater              inflator;

    static class ViewHolder
    {
        protected ImageView     gameIcon     = null;
        protected TextView      title        = null;
        protected TextView      body         = null;
        protected Game          game         = null;
        protected ImageButton   downloadIcon = null;
        /**
         * Position this holder was last bound to; 0 marks a header view, so it is never reused for
         * an item row and an item view is never reused for the header.
         */
        protected int           position     = -1;
    }

    public GamesAdapter(Activity context, int textViewResourceId, List<Game> items)
    {
        super(context, textViewResourceId, items);
        parentActivity = context;
        this.items = items;
        inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int currentPosition, View convertView, ViewGroup parent)
    {
        View view = convertView;

        Game game = items.get(currentPosition);
        ViewHolder viewHolder = new ViewHolder();

        // The header row is never recycled into or out of
        if ((view == null) || (currentPosition==0) || (((ViewHolder) view.getTag()).position==0))
        {
            switch (currentPosition)
            {
            case 0:
                view = inflator.inflate(Ralnevan.getResourceLayout("ralnevan_gameslist_headeritem"), null);
                ImageDownloader downloader = new ImageDownloader();
                RelativeLayout rl = (RelativeLayout) view;
                ImageView imgView = (ImageView)rl.getChildAt(0);
                downloader.download(game.getFeaturedImageUrl(), imgView, BitmapFactory.decodeResource(getContext()
                        .getResources(), Ralnevan.getResourceDrawable("no_user_icon")),null);
                setupFeaturedGamesSwipe(imgView);
                break;
            default:
                view = inflator.inflate(Ralnevan.getResourceLayout("ralnevan_gameslist_item"), null);
                break;
            }

            // Views that are absent from the chosen layout come back null from findViewById, which
            // is why these fields are null-checked below.
            if (game != null)
            {
                viewHolder.title = (TextView) view.findViewById(Ralnevan.getResourceId("gameslist_item_name"));
                viewHolder.body = (TextView) view.findViewById(Ralnevan.getResourceId("gameslist_item_desc"));
                viewHolder.gameIcon = (ImageView) view.findViewById(Ralnevan.getResourceId("gameslist_item_icon"));
                viewHolder.downloadIcon = (ImageButton) view.findViewById(Ralnevan.getResourceId("gameslist_item_download"));
                view.setTag(viewHolder);
            }
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
            view.setOnTouchListener(null);
        }

        if (game != null)
        {
            String url = game.getIconUrl();
            // The header already loaded its featured image above, so this icon download only runs
            // for item rows.
            if ( (url!=null) && (currentPosition!=0) )
            {
                ImageDownloader downloader = new ImageDownloader();
                downloader.download(url, viewHolder.gameIcon, BitmapFactory.decodeResource(getContext().getResources(),
                        Ralnevan.getResourceDrawable("no_user_icon")), 
                        new ScaleImageFilter(128,0));
            }
            if (viewHolder.title != null)
                viewHolder.title.setText(items.get(currentPosition).getTitle());
            if (viewHolder.body != null)
                viewHolder.body.setText(items.get(currentPosition).getDescription());
            if (viewHolder.downloadIcon != null)
            {
                // Copied into a final local so the anonymous listener can read it. The listener is
                // replaced on each bind, so a recycled button opens the current game.
                final Game tgame=game;
                viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store page through a market URI whose id is the game's
                        // download URL value.
                        intent.setData(Uri.parse("market://details?id="+tgame.getDownloadUrl()));
                        getContext().startActivity(intent); 
                    }
                });
            }
        }
        viewHolder.game=items.get(currentPosition);
        viewHolder.position=currentPosition;
        return view;
    }

    
    public void cancelTimer(){
        swapTimer.cancel();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {            
            // A leftward fling (start x minus end x over 120 px) faster than 200 px/s advances,
            // and a rightward one goes back. For example, a fling from x=400 to x=200 at 500 px/s
            // calls nextFeaturedItem.
            if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                nextFeaturedItem();
            } else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                previousFeaturedItem();
            }
            return false;
        }       
    }      
    
    private final GestureDetector gdt = new GestureDetector(new GestureListener());

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
   
    private void setupFeaturedGamesSwipe (android.widget.ImageView imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {          
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gdt.onTouchEvent(event);
                // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture
                // coming to this view, so the detector can recognise a fling.
                return true;
            }
        });
    }

    /**
     * Cancels any earlier rotation, then schedules nextFeaturedItem every swapTime milliseconds
     * after an initial swapTime delay. The featured list is kept by reference.
     */
    public void initFeaturedGamesCarousel (List<Game> featuredGames, long swapTime) {
        this.featuredGames = featuredGames;
        swapTimer.cancel();
        swapTimer = new Timer();
        swapTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, which is why the step is posted
                // to the UI thread.
                parentActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        nextFeaturedItem();
                    }
                });
            }          
        }, swapTime, swapTime);
    }
    
    private void nextFeaturedItem () {
        // Increments first, then wraps: with three featured games, index 2 becomes 3 % 3 = 0. An
        // empty featured list makes the modulo throw ArithmeticException.
        currentFeaturedIndex = ++currentFeaturedIndex % featuredGames.size();
        MLog.d(TAG, "Next featured game: " + currentFeaturedIndex);
        items.set(0, featuredGames.get(currentFeaturedIndex));
        // Both callers already run on the UI thread, where runOnUiThread executes the runnable at
        // once. The refresh rebuilds the header with the new slot-0 game.
        parentActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }      
        });
    }
    
    private void previousFeaturedItem () {
        currentFeaturedIndex--;
        // Wraps below zero to the last entry: with three games, index 0 becomes -1 and then 2. The
        // modulo that follows leaves an in-range index unchanged.
        if (currentFeaturedIndex < 0) {
            currentFeaturedIndex = featuredGames.size() - 1;
        }
        currentFeaturedIndex = currentFeaturedIndex % featuredGames.size();
        MLog.d(TAG, "Previous featured game: " + currentFeaturedIndex);
        items.set(0, featuredGames.get(currentFeaturedIndex));
        parentActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }      
        });        
    }
    
    /**
     * Used to post list refreshes to the UI thread; set once in the constructor.
     */
    private Activity parentActivity;
    
}
