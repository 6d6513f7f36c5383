/*
 * Pairs a Google API browser key with a list of video streams; the SerializedName annotations set
 * their JSON keys. It can also replace one stream's video id in place. getVideoStreams never
 * returns null, which lets updateVideoStreamVideoId loop without a null check.
 */
package com.valdator.bangladeshnews.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

import java.util.ArrayList;

public class VideoStreams implements Parcelable {

    @SerializedName("googleApiBrowserKey")
    private String googleApiBrowserKey;

    @SerializedName("videoStreams")
    private ArrayList<VideoStream> videoStreams;

    public VideoStreams(String googleApiBrowserKey, ArrayList<VideoStream> videoStreams) {
        this.googleApiBrowserKey = googleApiBrowserKey;
        this.videoStreams = videoStreams;
    }

    /**
     * Updates only the first stream whose id matches. TextUtils.equals treats two nulls as equal,
     * so a null id matches a stream with a null id. When nothing matches, nothing changes.
     */
    public void updateVideoStreamVideoId(String videoStreamId, String videoId)
    {
        // Going through getVideoStreams turns a missing list into an empty one, and the loop then
        // does nothing.
        for (VideoStream videoStream: getVideoStreams())
        {
            if(TextUtils.equals(videoStreamId, videoStream.getId()))
            {
                Timber.d("Video stream id updated from %s to %s", videoStream.getVideoId(), videoId);

                videoStream.setVideoId(videoId);
                break;
            }
        }
    }

    public static final Creator<VideoStreams> CREATOR = new Creator<VideoStreams>() {
        @Override
        public VideoStreams createFromParcel(Parcel in) {
            return new VideoStreams(in);
        }

        @Override
        public VideoStreams[] newArray(int size) {
            return new VideoStreams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleApiBrowserKey);
        // writeList stores each element along with its type, and the Parcel constructor reads them
        // back using VideoStream's class loader. The key is written first, and the read order must
        // stay the same.
        dest.writeList(videoStreams);
    }

    protected VideoStreams(Parcel in) {
        googleApiBrowserKey = in.readString();
        this.videoStreams = new ArrayList<>();
        in.readList(this.videoStreams, VideoStream.class.getClassLoader());
    }

    public String getGoogleApiBrowserKey() {
        return googleApiBrowserKey;
    }

    /**
     * A null list, for example after JSON with no videoStreams key, is replaced by an empty one
     * stored in the field. Later calls then return that same list object.
     */
    public ArrayList<VideoStream> getVideoStreams() {

        if(videoStreams == null)
        {
            videoStreams = new ArrayList<>();
        }
        return videoStreams;
    }

    @Override
    public String toString() {
        return "VideoStreams{" +
                "googleApiBrowserKey='" + googleApiBrowserKey + '\'' +
                ", videoStreams=" + videoStreams +
                '}';
    }
}
