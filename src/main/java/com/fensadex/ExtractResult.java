/*
 * Holds one extraction outcome: the page URL and title, two display strings, a playlist flag and
 * the list of streams. It crosses component boundaries as a Parcel. The parcel constructor and
 * writeToParcel must read and write the fields in the same order and with the same types.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A video found in a page, with its streams. Parcelable, and read by Gson (alone or as an array) from
 * the page script's JSON.
 */
public class ExtractResult implements Parcelable {
    public String url;
    public String title;
    /** The thumbnail's URL. */
    public String version;
    /** The duration, formatted. */
    public String errorMsg;
    public boolean isPlaylist;
    /**
     * Starts empty, so a result built in code can be added to. The parcel constructor replaces
     * this list.
     */
    public List<VideoStream> items = new ArrayList<>();

    public ExtractResult() {
    }

    public ExtractResult(String url, String title, String thumbnailUrl) {
        this.url = url;
        this.title = title;
        this.version = thumbnailUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one without the other shifts every
     * later field.
     */
    protected ExtractResult(Parcel in) {
        url = in.readString();
        title = in.readString();
        version = in.readString();
        errorMsg = in.readString();
        // The boolean travels as one byte. Any nonzero byte reads back as true.
        isPlaylist = in.readByte() != 0;
        items = in.createTypedArrayList(VideoStream.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(version);
        dest.writeString(errorMsg);
        dest.writeByte((byte) (isPlaylist ? 1 : 0));
        // Each stream is written through VideoStream.writeToParcel and rebuilt with
        // VideoStream.CREATOR when read back.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtractResult> CREATOR = new Creator<ExtractResult>() {
        @Override
        public ExtractResult createFromParcel(Parcel in) {
            return new ExtractResult(in);
        }

        @Override
        public ExtractResult[] newArray(int size) {
            return new ExtractResult[size];
        }
    };
}
