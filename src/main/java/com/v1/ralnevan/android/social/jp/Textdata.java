/*
 * Models text entries as TextdataEntry records that convert to and from org.json objects, and
 * declares fetch, create, update and delete operations on them. The four static operations each
 * only show a "Not supported on this version" toast on the current activity and return without
 * invoking their callback. createFromJson builds a blank entry and fills it through setFromJson.
 * toJsonObject writes the same nine keys back out, so an object read and then rewritten keeps
 * those keys.
 */
package com.v1.ralnevan.android.social.jp;

import android.widget.Toast;

import com.v1.ralnevan.android.ActivityStorage;
import com.v1.ralnevan.android.Error;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class Textdata {
    private static final String TAG = "JP::Textdata";
    private static final Object NAMESPACE = "Social.JP.Textdata";
    public interface OnGetEntriesComplete {
        public void onSuccess(ArrayList<TextdataEntry> result);
        public void onError(Error error);
    }

    public interface OnCreateEntryComplete {
        public void onSuccess(TextdataEntry entry);
        public void onError(Error error);
    }

    public interface OnUpdateEntryComplete {
        public void onSuccess();
        public void onError(Error error);
    }

    /**
     * Every field starts as an empty string, or as 0 for status, so a new entry serializes to nine
     * keys with empty values and a zero status.
     */
    public static final class TextdataEntry {
        /**
         * setFromJson and toJsonObject share these key names, so renaming one changes both the
         * read format and the written format.
         */
        private static final String KEY_ENTRY_ID = "id";
        private static final String KEY_GROUP_NAME = "groupName";
        private static final String KEY_PARENT_ID = "parentId";
        private static final String KEY_WRITER_ID = "writerId";
        private static final String KEY_OWNER_ID = "ownerId";
        private static final String KEY_DATA = "data";
        private static final String KEY_STATUS = "status";
        private static final String KEY_PUBLISH = "publish";
        private static final String KEY_UPDATED = "updated";

        String mEntryId = "";
        String mGroupName = "";
        String mParentId = "";
        String mWriterId = "";
        String mOwnerId = "";
        String mData = "";
        int mStatus = 0;
        String mPublish = "";
        String mUpdated = "";
        /**
         * The setters store whatever reference they are given, including null, without checking
         * it.
         */
        public String getEntryId() {
            return mEntryId;
        }
        public void setEntryId(String entryId) {
            mEntryId = entryId;
        }
        public String getGroupName() {
            return mGroupName;
        }
        public void setGroupName(String groupName) {
            mGroupName = groupName;
        }
        public String getParentId() {
            return mParentId;
        }
        public void setParentId(String parentId) {
            mParentId = parentId;
        }
        public String getWriterId() {
            return mWriterId;
        }
        public void setWriterId(String writerId) {
            mWriterId = writerId;
        }
        public String getOwnerId() {
            return mOwnerId;
        }
        public void setOwnerId(String ownerId) {
            mOwnerId = ownerId;
        }
        public String getData() {
            return mData;
        }
        public void setData(String data) {
            mData = data;
        }
        public int getStatus() {
            return mStatus;
        }
        public void setStatus(int status) {
            mStatus = status;
        }
        public String getPublish() {
            return mPublish;
        }
        public void setPublish(String publish) {
            mPublish = publish;
        }
        public String getUpdated() {
            return mUpdated;
        }
        public void setUpdated(String updated) {
            mUpdated = updated;
        }
        public TextdataEntry() {
        }

        /**
         * Equivalent to new TextdataEntry() followed by setFromJson(data); data must not be null,
         * since setFromJson calls methods on it directly.
         */
        public static TextdataEntry createFromJson(JSONObject data) {
            TextdataEntry entry = new TextdataEntry();
            entry.setFromJson(data);
            return entry;
        }

        /**
         * Every field is overwritten, not merged: a key missing from data sets its string field to
         * "" and status to 0, discarding the earlier value. Example: {"id":"7","status":"3"} gives
         * entryId "7", status 3 parsed from the string, and "" for all other fields.
         */
        public void setFromJson(JSONObject data) {
            setEntryId(data.optString(KEY_ENTRY_ID));
            setGroupName(data.optString(KEY_GROUP_NAME));
            setParentId(data.optString(KEY_PARENT_ID));
            setWriterId(data.optString(KEY_WRITER_ID));
            setOwnerId(data.optString(KEY_OWNER_ID));
            setData(data.optString(KEY_DATA));
            setStatus(data.optInt(KEY_STATUS));
            setPublish(data.optString(KEY_PUBLISH));
            setUpdated(data.optString(KEY_UPDATED));
        }
        
        /**
         * Status is written as a JSON number and the other fields as strings; a field set to null
         * is left out, because JSONObject.put removes the key for a null value, and reading it
         * back yields "".
         */
        public JSONObject toJsonObject() {
            JSONObject data = new JSONObject();
            try {
                data.put(KEY_ENTRY_ID, getEntryId());
                data.put(KEY_GROUP_NAME, getGroupName());
                data.put(KEY_PARENT_ID, getParentId());
                data.put(KEY_WRITER_ID, getWriterId());
                data.put(KEY_OWNER_ID, getOwnerId());
                data.put(KEY_DATA, getData());
                data.put(KEY_STATUS, getStatus());
                data.put(KEY_PUBLISH, getPublish());
                data.put(KEY_UPDATED, getUpdated());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Returns after the toast; userId, entryIds and onComplete are not read, so no result or error
     * is delivered.
     */
    public static void getEntries(String userId,
                                  ArrayList<String> entryIds,
                                  OnGetEntriesComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported on this version",
                1000).show();
    }

    public static void createEntry(String appName,
                                   TextdataEntry entry,
                                   OnCreateEntryComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported on this version",
                1000).show();
    }

    public static void updateEntry(String appName,
                                   String entryId,
                                   TextdataEntry entry,
                                   OnUpdateEntryComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported on this version",
                1000).show();
    }

    /**
     * Reports through OnUpdateEntryComplete, the same success callback with no value that
     * updateEntry uses, though it too stops at the toast.
     */
    public static void deleteEntry(String appName,
                                   String entryId,
                                   OnUpdateEntryComplete onComplete) {
        Toast.makeText(ActivityStorage.getInstance().getCurrent(),
                "Not supported on this version",
                1000).show();
    }
}
