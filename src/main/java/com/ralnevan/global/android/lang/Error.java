package com.ralnevan.global.android.lang;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An SDK error: a code (the ordinal of an {@link ErrorMap} kind, or a server's own code) and a
 * description. It is a Throwable so that it can travel as a failure's cause, and Parcelable so
 * that it can travel in an Intent; the cause is not parcelled.
 */
public class Error extends Exception implements Parcelable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String description;
    private Throwable cause;

    public Error() {
        this(ErrorMap.UNKNOWN_ERROR);
    }

    public Error(ErrorMap error) {
        this(error.getCode(), error.getDescription(), null);
    }

    public Error(ErrorMap error, Throwable cause) {
        this(error.getCode(), error.getDescription(), cause);
    }

    public Error(int code, String description) {
        this(code, description, null);
    }

    public Error(int code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalizedDescription() {
        return description;
    }

    @Override
    public String getMessage() {
        return description;
    }

    @Override
    public synchronized Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Error " + code + ": " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel source) {
            return new Error(source.readInt(), source.readString());
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
