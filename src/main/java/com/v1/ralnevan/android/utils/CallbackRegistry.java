/*
 * Registry, one per process, that stores callback objects under generated ids for later lookup.
 * push stores an object under the next id and returns that id as an int. get reads an entry and
 * pop reads and removes it. Both take the id as its decimal string.
 */
package com.v1.ralnevan.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry
{
   private static volatile CallbackRegistry msInstance = null;
   
   private int mCallIndex;
   private Map<String, Object> mCallbackMap;
   
   private CallbackRegistry ()
   {
      this.mCallIndex = 0;
      this.mCallbackMap = Collections.synchronizedMap (new HashMap<String, Object>());
   }
   
   public static CallbackRegistry getInstance ()
   {
      // Double-checked locking on the volatile field, locking the class object looked up by name.
      // If that lookup throws, the exception is printed and null is returned.
      if (msInstance == null) {
         try {
            synchronized (Class.forName("com.v1.ralnevan.android.utils.CallbackRegistry")) {
               if (msInstance == null) {
                  msInstance = new CallbackRegistry ();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return msInstance;
   }
   
   public synchronized int push (Object callbackListener)
   {
      // The counter starts at 0, so the first id is 1. Ids are not reused until the int counter
      // overflows.
      mCallIndex++;
      mCallbackMap.put (Integer.toString (mCallIndex), callbackListener);
      return mCallIndex;
   }
   
   public synchronized Object pop (String requestId)
   {
      return mCallbackMap.remove (requestId);
   }
   
   public synchronized Object get (String requestId)
   {
      return mCallbackMap.get (requestId);
   }
}
