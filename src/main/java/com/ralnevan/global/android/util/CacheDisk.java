/*
 * Stores each Serializable object with Java serialization in a file of the caller's name under the
 * app's files directory. saveObject writes it, getObject reads it back and deleteFile removes it.
 * All three resolve the name through the same helper, so a name saved with one method is the one
 * read or deleted by the others.
 */
package com.ralnevan.global.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in the app's private files, one file per name.
 */
public final class CacheDisk {

    private CacheDisk() {
    }

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static void saveObject(Context context, String name, Serializable object) throws IOException {
        // Replaces any earlier file of that name; the finally block closes the stream even when
        // writeObject throws, and the IOException still reaches the caller.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, name)));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /** The object kept under the name, or null when there is none. */
    public static Object getObject(Context context, String name) throws IOException, ClassNotFoundException {
        File file = file(context, name);
        // A missing file yields null, which callers can't tell apart from a stored null.
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = new FileInputStream(file);
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            return in.readObject();
        } finally {
            fileIn.close();
        }
    }

    public static boolean deleteFile(Context context, String name) {
        return file(context, name).delete();
    }
}
