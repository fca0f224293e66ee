/*
 * Carries a fast-download flag and an optional content string, which Gson maps to the JSON keys
 * fastDownload and content.
 */
package io.belnetia.analytics;

import com.google.gson.annotations.SerializedName;

public class FetchOptions {

    @SerializedName("fastDownload")
    public boolean fastDownload;

    @SerializedName("content")
    public String content;

    public FetchOptions(final boolean fastDownload, final String content) {
        this.fastDownload = fastDownload;
        this.content = content;
    }

    public FetchOptions(final boolean fastDownload) {
        // Leaves content null.
        this(fastDownload, null);
    }
}
