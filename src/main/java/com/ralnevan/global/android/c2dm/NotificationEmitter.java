/*
 * Turns a received push intent into a status-bar notification. It first picks the activity to open
 * on tap: the first activity in this app's package that handles the RECEIVE_NOTIFICATION action,
 * or NotificationActivity when there is none. It then reads message, sound, style, icon URL and
 * collapse key, either from flat extras or from a JSON "payload" extra holding an "aps" object. On
 * SDK 9 and later it fills a custom RemoteViews layout; on older versions it uses the standard
 * layout. It posts the result under the collapse key as tag. fetchBitmap downloads the optional
 * image on a worker thread, bounded by a time budget counted from the caller's startTime.
 */
package com.ralnevan.global.android.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.logging.Logger;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.global.android.ui.NotificationActivity;
import com.ralnevan.global.android.ui.NotificationLifeCycleListener;
import com.ralnevan.ww.android.util.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so each call to onNotificationReceived works only from its arguments.
 */
public final class NotificationEmitter implements NotificationReceiver
{
    private static final String TAG = "NotificationEmitter";
    
    /**
     * startTime marks when the caller began handling the push; it is handed to fetchBitmap so the
     * image download shares the overall ten-second budget.
     */
    @Override
    public final void onNotificationReceived(Context context, Intent intent, long startTime)
    {
        Logger.debug("NotificationEmitter", "Processing remote notification: " + intent.toString());
        
        try
        {
            Intent startIntent = new Intent();

            // The intent carries only an action and is limited to this app's package, so only the
            // host app's own activities can match.
            Intent pendingIntent = new Intent("com.ralnevan.android.action.RECEIVE_NOTIFICATION");
            pendingIntent.setPackage(context.getApplicationContext().getPackageName());
            List<ResolveInfo> pendingIntents = context.getPackageManager().queryIntentActivities(pendingIntent, 0);

            // With no match the library's NotificationActivity is used below; with several
            // matches, the first one returned by the package manager wins.
            if (pendingIntents.size() == 0)
            {
                startIntent = null;
            }
            else
            {
                ResolveInfo info = pendingIntents.get(0);
                startIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            
            if(startIntent == null)
            {
                startIntent = new Intent(context, NotificationActivity.class);
            }
            else
            {
                // attempt to attach to existing activity
                ComponentName componentName = startIntent.getComponent();
                // A NotificationLifeCycleListener is attached to the emitter for the target
                // component, creating the emitter if none is registered yet, so the listener
                // exists before the activity starts.
                ActivityLifeCycleEmitter activityEmitter = ActivityLifeCycleEmitter.getEmitterForComponentName(componentName);
                if(activityEmitter == null)
                {
                    Logger.warn(TAG, "Couldn't find an emitter for host activity, pre-registering.");
                    activityEmitter = new ActivityLifeCycleEmitter(componentName);
                }
                activityEmitter.addListener(new NotificationLifeCycleListener(activityEmitter));
            }
            
            // With SINGLE_TOP, if the target activity is already on top of its task it receives
            // this intent through onNewIntent instead of a new instance being created.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // keep the original extras
            startIntent.putExtra("__ralnevan_intent", intent.getExtras());
            
            String message;
            String style;
            String imageUrl;
            String collapseKey;
            // Sound stays on unless a "sound" entry is present and null or empty; a missing key
            // keeps the default sound.
            boolean playSound = true;
            
            // If we didn't receive the content under expected keys, try looking for APNS keys.
            Bundle extras = intent.getExtras();
            // Only the presence of "id" chooses the flat format; its value is not read here.
            if (extras.containsKey("id"))
            {
                // de-URL encode message
                message = URLDecoder.decode(extras.getString("message"));
                // style, iconUrl and collapseKey are null when their extras are absent, which
                // leads to the normal layout, the resource icon and tag null.
                style = extras.getString("style");
                imageUrl = extras.getString("iconUrl");
                collapseKey = extras.getString("collapseKey");
                
                // disable sound if blank string
                if (extras.containsKey("sound"))
                {
                    String sound = extras.getString("sound");
                    if (sound == null || sound.length() == 0)
                    {
                        playSound = false;
                    }
                }
                
                // Every received extra, including id, is passed on to the tapped activity, with the
                // message decoded.
                startIntent.putExtras(extras);
                // Put after putExtras so the decoded message overwrites the raw encoded one copied
                // from extras.
                startIntent.putExtra("message", message);
            }
            else
            {
                // Otherwise read the APNS-style payload.
                Logger.debug(TAG, "extras has aps");
                String json_string = extras.getString("payload");
                // A missing "payload", "aps" or "alert" throws JSONException, caught at the end,
                // and no notification is shown.
                JSONObject json = new JSONObject(json_string);
                JSONObject data_obj = json.getJSONObject("aps");
                message = URLDecoder.decode(data_obj.getString("alert"));
                // The null fallback keeps an absent collapse key null, giving request code 0 and a
                // null tag below.
                collapseKey = data_obj.optString("collapseKey", null);
    
                // disable sound if blank string
                if (data_obj.has("sound"))
                {
                    String sound = data_obj.getString("sound");
                    if (sound == null || sound.length() == 0)
                    {
                        playSound = false;
                    }
                }
                
                JSONObject extras_obj;
                
                // The payload is parsed again so that removing "aps" leaves the object read above
                // untouched; each remaining top-level key is then copied into the start intent as
                // a string extra.
                extras_obj = new JSONObject(extras.getString("payload"));
                extras_obj.remove("aps");
                
                Iterator<?> keys = extras_obj.keys();
                while( keys.hasNext() )
                {
                    String key = keys.next().toString();
                    startIntent.putExtra(key, extras_obj.getString(key));
                }
                
                // no style or image in this payload format
                style = null;
                imageUrl = null;
            }

            final PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException if the package is not found, which ends handling
            // through the catch below.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            final CharSequence appname = (ai != null) ? pm.getApplicationLabel(ai) : "";
            
            // A drawable named "icon" is preferred; a result of 0 is treated as not found, and the
            // app's own icon is used instead.
            int iconResourceID = ResourceHelper.getDrawableId(context, "icon");                                  
            if(iconResourceID == 0) iconResourceID = ai.icon;
                                                    
            // Without any icon resource nothing is posted, because the notification is built
            // around an icon id.
            if(iconResourceID == 0)
            {
                Logger.warn(TAG, "No notification icon found, unable to create notification");
            }
            else
            {
                final Date currentDate = new Date();
                final Intent startIntentFinal = startIntent;
                // The request code follows the collapse key, so each shown notification keeps its
                // own PendingIntent, and only a replaced notification has its extras updated.
                final int requestCode = (collapseKey == null) ? 0 : collapseKey.hashCode();
                // Example: every notification without a collapse key uses request code 0 and so
                // shares one PendingIntent, whose extras are replaced by the latest one.
                final PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, startIntentFinal, PendingIntent.FLAG_UPDATE_CURRENT);
                // The constructor takes the small icon, the ticker text (the message) and the
                // timestamp shown for the event.
                final Notification notification = new Notification(iconResourceID, message, currentDate.getTime());
                final String CUSTOM_NOTIFICATION_STYLE = "largeIcon";

                if (android.os.Build.VERSION.SDK_INT >= 9)
                {
                    final int layoutResourceID;
                    final String dateFormat;
                    // Style "largeIcon" shows the locale's short date and time; any other or null
                    // style shows only the time, such as "3:07 PM".
                    if (CUSTOM_NOTIFICATION_STYLE.equals(style))
                    {
                        layoutResourceID = ResourceHelper.getLayoutId(context, "ralnevan_notification_largeicon");
                        dateFormat = DateFormat.getInstance().format(currentDate);
                    }
                    else
                    {
                        layoutResourceID = ResourceHelper.getLayoutId(context, "ralnevan_notification_normal");
                        dateFormat = new SimpleDateFormat("h:mm a").format(currentDate);
                    }
                    
                    // Create Custom View
                    final RemoteViews rv = new RemoteViews(context.getPackageName(), layoutResourceID);
                                
                    // Set Image
                    if (imageUrl != null && imageUrl.length() != 0)
                    {
                        // Blocks this call until the download finishes or the wait computed in
                        // fetchBitmap runs out.
                        Bitmap b = fetchBitmap(imageUrl, startTime);
                        if(b != null)
                        {
                            rv.setImageViewBitmap(ResourceHelper.getViewId(context, "ralnevan_notification_image"), b);
                        }
                        else
                        {
                            Logger.warn(TAG, "Invalid icon URL: " + imageUrl);
                            rv.setImageViewResource(ResourceHelper.getViewId(context, "ralnevan_notification_image"), iconResourceID);
                        }
                    }
                    else
                    {
                        rv.setImageViewResource(ResourceHelper.getViewId(context, "ralnevan_notification_image"), iconResourceID);
                    }
                    
                    // Set Resources
                    final NotificationStyleDiscover styleDiscover = new NotificationStyleDiscover(context);
                    rv.setTextViewText(ResourceHelper.getViewId(context, "ralnevan_notification_title"), appname);
                    rv.setTextColor(ResourceHelper.getViewId(context, "ralnevan_notification_title"), styleDiscover.getTitleColor());
                    rv.setTextViewText(ResourceHelper.getViewId(context, "ralnevan_notification_text"), message);
                    rv.setTextColor(ResourceHelper.getViewId(context, "ralnevan_notification_text"), styleDiscover.getTextColor());
                    rv.setTextViewText(ResourceHelper.getViewId(context, "ralnevan_notification_time"), dateFormat);
                    rv.setTextColor(ResourceHelper.getViewId(context, "ralnevan_notification_time"), styleDiscover.getTextColor());
                    
                    notification.contentView = rv;
                    // The tap action is assigned here by hand because the custom view path skips
                    // setLatestEventInfo.
                    notification.contentIntent = contentIntent;
                }
                else
                {
                    // Below SDK 9 the standard layout is used, with no image and no formatted
                    // date.
                    notification.setLatestEventInfo(context.getApplicationContext(), appname, message, contentIntent);
                }
                
                // AUTO_CANCEL removes the notification from the status bar once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                
                if (playSound)
                {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                
                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is always 1, so the tag alone separates notifications: a new one with the
                // same collapse key, or with a null key like the last, replaces the old one, while
                // different keys coexist.
                manager.notify(collapseKey, 1, notification);
            }
        }
        catch (JSONException ex)
        {
            // A malformed or incomplete payload ends handling here; the push is logged and
            // dropped.
            Logger.error(TAG, "Not showing notification due to exception", ex);
        }
        catch (NameNotFoundException ex)
        {
            Logger.error(TAG, "Not showing notification due to exception", ex);
        }
    }
    
    /**
     * Returns the decoded bitmap, or null when the URL is malformed, the download fails, the data
     * cannot be decoded, or the wait ends before the worker finishes.
     */
    private static Bitmap fetchBitmap(final String url, final long startTime)
    {
        // longest wait for the download
        final int TIMEOUT = 5000;
        
        // total time budget counted from startTime
        final int MAX_TIMEOUT = 10000;
                       
        // Fetch task
        final class ImageFetchTask implements Runnable
        {
            /**
             * Written by the worker thread and read by the caller after the join.
             */
            private Bitmap bitmap = null;
            private String url = null;
         
            ImageFetchTask(String url)
            {
                this.url = url;
            }
         
            @Override
            public final void run()
            {
                try
                {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    try
                    {
                        URL imgUrl = new URL(this.url);
                        conn = (HttpURLConnection)imgUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        this.bitmap = BitmapFactory.decodeStream(is);
                    }
                    catch(MalformedURLException e)
                    {
                        // Malformed URLs are logged as INVALID_DATA; other failures such as
                        // IOException fall through to the outer catch and are logged as
                        // MISSING_DATA.
                        Logger.error(TAG, "Image URL is malformed: " + this.url, new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e));
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs on success and failure alike; the stream is closed and the
                        // connection dropped, and close errors are ignored.
                        if(is != null)
                        {
                            try
                            {
                                is.close();
                            }
                            catch(IOException e)
                            {
                            }
                        }
                        if(conn != null) conn.disconnect();
                    }
                }
                catch(Exception e)
                {
                    Logger.error(TAG, "Image not found at URL: " + this.url, new com.ralnevan.global.android.lang.Error(ErrorMap.MISSING_DATA, e));
                    e.printStackTrace();
                }
            }
            
            public final Bitmap getBitmap()
            {
                return this.bitmap;    
            }
        };

        ImageFetchTask task = new ImageFetchTask(url);
        // A new thread is created for each call, so concurrent notifications download
        // independently.
        final Thread thread = new Thread(task);
     
        // Time left of the budget, keeping an extra second in reserve.
        long gracePeriod = MAX_TIMEOUT - (System.currentTimeMillis() - startTime);
        // Example: 3000 ms already spent leaves 7000, reduced to 6000. 8500 ms spent leaves 1500,
        // reduced to 500. 9500 ms spent leaves 500, which is not above 1000 and so stays 500.
        if(gracePeriod > 1000) gracePeriod = gracePeriod - 1000;
         
        try
        {
            // Wait for the bitmap at most the smaller of TIMEOUT and the grace period
            long timeout = TIMEOUT;
            // Continuing the example: 6000 exceeds TIMEOUT, so the wait is 5000; a grace period of
            // 500 gives a wait of 500.
            if(gracePeriod <= TIMEOUT) timeout = gracePeriod;
            thread.start();
            // A timeout of exactly 0 skips the join, so the result is read at once. A negative
            // budget makes join throw IllegalArgumentException, which the generic catch logs.
            if(timeout != 0) thread.join(timeout);
        }
        catch(InterruptedException e)
        {
            Logger.error(TAG, "Could not fetch URL: " + url + " within the alloted timeslice.", new com.ralnevan.global.android.lang.Error(ErrorMap.BAD_REQUEST, e));
            e.printStackTrace();
        }
        catch(Exception e)
        {
            Logger.error(TAG, "Unknown error during fetch of URL: " + url, new com.ralnevan.global.android.lang.Error(ErrorMap.UNKNOWN_ERROR, e));
            e.printStackTrace();
        }
          
        // The worker is not stopped. If it has not finished, this usually returns null while the
        // download carries on in the background.
        return task.getBitmap();
    }
}
