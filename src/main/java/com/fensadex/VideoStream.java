/*
 * Describes one downloadable variant of a video: its address or addresses, image, title, format,
 * quality, description and size. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stream (format) of a found video. Parcelable, and read by Gson from the page script's JSON.
 */
public class VideoStream implements Parcelable {
    private String url;
    /**
     * Can be null. Callers such as AccelerationManager index element 0 directly, so a stream they
     * use needs at least one entry.
     */
    private String[] urls;
    private String imageUrl;
    private String title;
    private String format;
    private String quality;
    private String description;
    private String size;

    /**
     * Gson uses this no-argument constructor when it builds streams from JSON.
     */
    public VideoStream() {
    }

    /**
     * Reads in the same order writeToParcel writes. Adding a field means adding it at the same
     * position in both.
     */
    protected VideoStream(Parcel in) {
        url = in.readString();
        urls = in.createStringArray();
        imageUrl = in.readString();
        title = in.readString();
        format = in.readString();
        quality = in.readString();
        description = in.readString();
        size = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The download addresses; the first is the one used. */
    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    /**
     * Returns this, so calls can be chained, for example new
     * VideoStream().setTitle(t).setImageUrl(i).
     */
    public VideoStream setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoStream setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getQuality() {
        return quality;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // writeStringArray records null as well, so a null urls reads back as null through
        // createStringArray.
        dest.writeStringArray(urls);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(format);
        dest.writeString(quality);
        dest.writeString(description);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoStream> CREATOR = new Creator<VideoStream>() {
        @Override
        public VideoStream createFromParcel(Parcel in) {
            return new VideoStream(in);
        }

        @Override
        public VideoStream[] newArray(int size) {
            return new VideoStream[size];
        }
    };
}
