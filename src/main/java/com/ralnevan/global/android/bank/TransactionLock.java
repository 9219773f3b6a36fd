/*
 * Keeps a process-wide, single-permit lock around transactions. lock takes the permit without
 * waiting and returns whether it succeeded, and unlock gives the permit back. The semaphore is
 * created on the first lock call, and a tag string is held alongside for callers to set and read.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

@PrivateAPI
public class TransactionLock {
    private static Semaphore semaphore;
    private static String tag = "";

    // A timer releases the lock again after ten seconds.
    public static boolean lock() {
        Logger.d("TransactionLock", "Trying to lock TransactionLock");
        boolean locked = true;
        if (null == semaphore) {
            // One permit and no fairness, so at most one holder at a time.
            semaphore = new Semaphore(1, false);
        }
        if (semaphore.availablePermits() <= 0 || !semaphore.tryAcquire()) {
            locked = false;
            Logger.d("TransactionLock", "Failed to lock TransactionLock");
        } else {
            Logger.d("TransactionLock", "Locked TransactionLock");
            new Timer().schedule(new TimerTask() {
                public void run() {
                    Logger.d("TransactionLock", "Unlocking TransactionLock");
                    unlock();
                }
            }, 10000);

        }
        return locked;
    }

    public static boolean unlock() {
        // Releasing only while the permit is taken keeps the count at one. When the timer fires
        // after a manual unlock, this returns false and logs instead of adding a second permit.
        if ((null != semaphore) && (semaphore.availablePermits() != 1)) {
            semaphore.release();
            return true;
        } else {
            Logger.e("TransactionLock",
                    "Tried to unlock TransactionLock without locking first");
            return false;
        }
    }
    
    public static void setTag(String t) {
        tag = t;
    }
    
    public static String getTag() {
        return tag;
    }

}
