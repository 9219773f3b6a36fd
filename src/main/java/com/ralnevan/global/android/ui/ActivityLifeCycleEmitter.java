package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides a mechanism for host activities to notify classes that want to be
 * notified about host activity lifecycle events. The static factory methods for this class will return an instance
 * of this class for a given host activity. If there is no instance for a given host activity then the factory method 
 * will return null.
 */
@PublicAPI
public class ActivityLifeCycleEmitter {
	/**
	 * Iteration works on a snapshot, so a listener that adds or removes listeners while an event
	 * is being dispatched causes no ConcurrentModificationException. The change applies from the
	 * next event on.
	 */
	private List<ActivityLifeCycleListener> listeners = new CopyOnWriteArrayList<ActivityLifeCycleListener>();
	/**
	 * Keyed by component name, so at most one emitter is reachable per component. This HashMap is
	 * not thread-safe and is only touched inside static synchronized methods that share the class
	 * lock.
	 */
	private static Map<ComponentName, ActivityLifeCycleEmitter> emittersByComponent = new HashMap<ComponentName, ActivityLifeCycleEmitter>();

	/**
	 * Creates an ActivityLifeCycleEmitter object and registers it with the static ActivityLifeCycleEmitter class, so
	 * it can be found by getEmitterForHostActivity.
	 * @param activity The activity that will be associated with this instance of the ActivityLifeCycleEmitter class.
	 */
	public ActivityLifeCycleEmitter(Activity activity) {
		// Registration happens inside the constructor, so the emitter can be looked up before the
		// constructor returns. Because the key is the component name, a recreated instance of the
		// same activity finds this emitter.
		register(activity.getComponentName(), this);
	}
	
	/**
	 * Creates an ActivityLifeCycleEmitter object and registers it with the static ActivityLifeCycleEmitter class, so
	 * it can be found by getEmitterForComponentName.
	 * @param component The component name that will be associated with this instance of the ActivityLifeCycleEmitter class.
	 */
	public ActivityLifeCycleEmitter(ComponentName component) {
		register(component, this);
	}

	/**
	 * Informs all registered listeners that the host activity&apos;s onCreate has been called. 
	 * @param savedInstanceState The Bundle previously supplied to the onCreate method of the host activity.
	 * @param activity The host activity.
	 */
	public synchronized void onCreate(Bundle savedInstanceState, Activity activity) {
		// Listeners run in the order they were added. A listener that throws stops delivery to the
		// ones after it.
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onCreate(savedInstanceState, activity);
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onSaveInstanceState has been called. 
	 * @param savedInstanceState The Bundle previously supplied to the onSaveInstanceState method of the host activity.
	 */
	public synchronized void onSaveInstanceState(Bundle savedInstanceState) {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onSaveInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onRestoreInstanceState has been called. 
	 * @param savedInstanceState The Bundle previously supplied to the onRestoreInstanceState method of the host activity.
	 */
	public synchronized void onRestoreInstanceState(Bundle savedInstanceState) {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onRestoreInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onPostCreate has been called. 
	 * @param savedInstanceState The Bundle previously supplied to the onPostCreate method of the host activity.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onPostCreate(savedInstanceState);
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onStart has been called. 
	 */
	public synchronized void onStart() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onStart();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onResume has been called. 
	 */
	public synchronized void onResume() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onResume();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onPostResume has been called. 
	 */
	public synchronized void onPostResume() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onPostResume();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onRestart has been called. 
	 */
	public synchronized void onRestart() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onRestart();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onPause has been called. 
	 */
	public synchronized void onPause() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onPause();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onStop has been called. 
	 */
	public synchronized void onStop() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onStop();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onDestroy has been called. 
	 */
	public synchronized void onDestroy() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onDestroy();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onUserLeaveHint has been called. 
	 */
	public synchronized void onUserLeaveHint() {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onUserLeaveHint();
		}
	}
	
	/**
	 * Informs all registered listeners that the host activity&apos;s onNewIntent has been called.
	 * @param intent The intent passed into the onNewIntent method of the host activity.
	 */
	public synchronized void onNewIntent(Intent intent) {
		for (ActivityLifeCycleListener listener : listeners) {
			listener.onNewIntent(intent);
		}
	} 

	/**
	 * Adds the given listener to the list of classes that will be notified of lifecycle events.
	 * @param listener The listener to be added to the list of classes that will be notified of lifecycle events.
	 */
	public synchronized void addListener(ActivityLifeCycleListener listener) {
		// Adding the same listener twice makes it receive every event twice. removeListener takes
		// out only one occurrence.
		listeners.add(listener);
	}
	
	/**
	 * Remove the given listener from the list of classes that will be notified of lifecycle events.
	 * @param listener The listener to be removed from the list of classes that will be notified of lifecycle events.
	 */
	public synchronized void removeListener(ActivityLifeCycleListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * A second registration for the same component is logged but not rejected. The new emitter
	 * replaces the old one, and the old one can no longer be looked up. Nothing in this class
	 * removes entries, so registered emitters stay referenced by the map.
	 */
	private static synchronized void register(ComponentName component, ActivityLifeCycleEmitter emitter) {
		if(emittersByComponent.containsKey(component)){
			Logger.error("ActivityLifeCycleEmitter", "Activity (" + component.flattenToString() + ") already registered as host activity. Use getEmitter instead!");
		}
		
		emittersByComponent.put(component, emitter);
	}
	
	/**
	 * Returns the a instance of ActivityLifeCycleEmitter for the host
	 * Activity that was used to create the original ActivityLifeCycleEmitter.
	 * Within the host activity, the caller should call one of the ActivityLifeCycleEmitter methods 
	 * (onCreate(), onStart(), etc.) that corresponds to
	 * that particular stage of the activity&apos;s lifecycle.
	 * It is possible that a host activity might not have an ActivityLifeCycleEmitter instance associated with it. 
	 * If so this factory method will return null. 
	 * @param activity the host activity that will be used to retrieve the proper ActivityLifeCycleEmitter.
	 * @return the ActivityLifeCycleEmitter instance for the host activity.
	 */
	public static synchronized ActivityLifeCycleEmitter getEmitterForHostActivity(Activity activity) {		
		// Returns null when no emitter was registered for this activity's component.
		return emittersByComponent.get(activity.getComponentName());
	}
	
	/**
	 * Returns an instance of ActivityLifeCycleEmitter that was registered with the associated ComponentName.
	 * Within the host activity, the caller should call one of the ActivityLifeCycleEmitter methods 
	 * (onCreate(), onStart(), etc.) that corresponds to
	 * that particular stage of the activity&apos;s lifecycle.
	 * It is possible that a host activity might not have an ActivityLifeCycleEmitter instance associated with it. 
	 * If so this factory method will return null. 
	 * @param component the host component that will be used to retrieve the proper ActivityLifeCycleEmitter.
	 * @return the ActivityLifeCycleEmitter instance for the host component.
	 */
	public static synchronized ActivityLifeCycleEmitter getEmitterForComponentName(ComponentName component) {		
		return emittersByComponent.get(component);
	}
}
