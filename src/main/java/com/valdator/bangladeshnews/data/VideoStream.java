/*
 * Describes one video stream: an id, English and Bengali titles, enabled and live flags, an icon,
 * a video id, a channel id and a query string. It can move between components as a Parcelable or
 * through Java serialization. Only its video id can change after construction.
 */
package com.valdator.bangladeshnews.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoStream implements Parcelable, Serializable {

    private String id;
    private String titleEnglish;
    private String titleBengali;
    private boolean enabled;
    private boolean isLiveNews;
    private String icon;
    private String videoId;
    private String channelId;
    private String queryString;

    /**
     * Every field is stored as given, and null values pass through unchanged to the Parcel and to
     * toString.
     */
    public VideoStream(String id, String titleEnglish, String titleBengali, boolean enabled, boolean isLiveNews, String icon, String videoId, String channelId, String queryString) {
        this.id = id;
        this.icon = icon;
        this.titleEnglish = titleEnglish;
        this.titleBengali = titleBengali;
        this.enabled = enabled;
        this.isLiveNews = isLiveNews;
        this.icon = icon;
        this.videoId = videoId;
        this.channelId = channelId;
        this.queryString = queryString;
    }

    public String getId() {
        return id;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getTitleBengali() {
        return titleBengali;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIcon() {
        return icon;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isLiveNews() {
        return isLiveNews;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * This is the only mutator. VideoStreams.updateVideoStreamVideoId uses it to replace a
     * stream's video id in place, so every holder of this object sees the new value.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getQueryString() {
        return queryString;
    }

    @Override
    public String toString() {
        return "VideoStream{" +
                "id='" + id + '\'' +
                ", titleEnglish='" + titleEnglish + '\'' +
                ", titleBengali='" + titleBengali + '\'' +
                ", enabled=" + enabled +
                ", isLiveNews=" + isLiveNews +
                ", icon='" + icon + '\'' +
                ", videoId='" + videoId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", queryString='" + queryString + '\'' +
                '}';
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written one after another without names, so this order defines the wire
     * format and must match the Parcel constructor exactly. Booleans go out as one byte each: 1
     * for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(titleEnglish);
        dest.writeString(titleBengali);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (isLiveNews ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(videoId);
        dest.writeString(channelId);
        dest.writeString(queryString);
    }

    protected VideoStream(Parcel in) {
        id = in.readString();
        titleEnglish = in.readString();
        titleBengali = in.readString();
        // Any nonzero byte reads back as true, so the 1 or 0 written by writeToParcel round-trips.
        enabled = in.readByte() != 0;
        isLiveNews = in.readByte() != 0;
        icon = in.readString();
        videoId = in.readString();
        channelId = in.readString();
        queryString = in.readString();
    }
}
