/*
 * Forwards the intent that started this activity to another activity, then closes itself. If
 * ActivityStorage holds a current activity, a copy of the intent is aimed at that activity's class
 * and also set as its intent; otherwise it is aimed at the package's launch component.
 */
package jp.v1.dena.ralnevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.utils.MLog;

public class RalnevanActivity extends Activity {
	protected final static String TAG = "RalnevanActivity";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity base_go_activity = ActivityStorage.getInstance().getCurrent();

        // Copying keeps the original action, data and extras, so only the target component
        // changes.
        Intent interloperIntent = new Intent(getIntent());
        if (base_go_activity == null) {
        	Intent app_launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            interloperIntent.setComponent(app_launch.getComponent());
        } else {
        	interloperIntent.setClassName(base_go_activity.getPackageName(),
        								  base_go_activity.getClass().getName());
        }
        
        MLog.v(TAG, "Invoking intent=" + interloperIntent.toString());
        MLog.v(TAG, "Intent data=" + interloperIntent.getDataString());
        MLog.v(TAG, "Intent extras=" + interloperIntent.getExtras());
        if (interloperIntent.getExtras() != null) {
	        for (String k : interloperIntent.getExtras().keySet())
	        	MLog.v(TAG, k + ":" + String.valueOf(interloperIntent.getExtras().get(k)));
        }
        
        if(base_go_activity != null) {
        	base_go_activity.setIntent(interloperIntent);
        }
        
        startActivity(interloperIntent);
        // Finishing keeps this forwarding activity off the back stack.
        finish();
    }    

}
