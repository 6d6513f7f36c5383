/*
 * Entity for one stored news item that NewsItemDao maps onto NEWS_ITEM and that can also be sent
 * between Android components as a Parcelable. Field order matters in three places: the full
 * constructor, the parcel constructor with writeToParcel, and the DAO's column indices. All of
 * them use id, url, newsFeedId, title, description, thumbnail, date, language, isFavourite,
 * cachedHtml, syncTryCount.
 */
package com.valdator.bangladeshnews.database.dao;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored news item (table NEWS_ITEM), written by hand in the shape greenDAO generates. Feed items
 * arrive without an id; the URL is unique, so storing the same URL again replaces the row.
 */
@Entity
public class NewsItem implements Parcelable, Serializable {

    /**
     * Null until the row is inserted; NewsItemDao.updateKeyAfterInsert then sets it to the new row
     * id.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Backed by a unique index on URL, so a plain insert of a second item with the same url fails
     * with a constraint error.
     */
    @Index(unique = true)
    private String url;
    private String newsFeedId;
    private String title;
    private String description;
    private String thumbnail;
    /**
     * Stored as epoch milliseconds in an INTEGER column and rebuilt with new Date(millis) on read.
     */
    private Date date;
    private String language;
    /**
     * Boxed so NULL survives the round trip: stored as 1 or 0, and NULL stays null instead of
     * becoming false.
     */
    private Boolean isFavourite;
    private String cachedHtml;
    private Integer syncTryCount;

    public NewsItem() {
    }

    /**
     * Arguments follow column order, so the parcel constructor can feed its reads straight in.
     */
    public NewsItem(Long id, String url, String newsFeedId, String title, String description, String thumbnail,
                    Date date, String language, Boolean isFavourite, String cachedHtml, Integer syncTryCount) {
        this.id = id;
        this.url = url;
        this.newsFeedId = newsFeedId;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.date = date;
        this.language = language;
        this.isFavourite = isFavourite;
        this.cachedHtml = cachedHtml;
        this.syncTryCount = syncTryCount;
    }

    /**
     * Java evaluates arguments left to right, so these reads run in the order writeToParcel
     * writes, and swapping either side shifts every later field. readValue restores nulls for the
     * boxed fields and the Date.
     */
    protected NewsItem(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), (Date) in.readValue(Date.class.getClassLoader()), in.readString(),
                (Boolean) in.readValue(Boolean.class.getClassLoader()), in.readString(),
                (Integer) in.readValue(Integer.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(url);
        dest.writeString(newsFeedId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumbnail);
        // writeValue accepts null, and the Date goes through Parcel's Serializable path;
        // writeString also accepts null.
        dest.writeValue(date);
        dest.writeString(language);
        dest.writeValue(isFavourite);
        dest.writeString(cachedHtml);
        dest.writeValue(syncTryCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(String newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getCachedHtml() {
        return cachedHtml;
    }

    public void setCachedHtml(String cachedHtml) {
        this.cachedHtml = cachedHtml;
    }

    public Integer getSyncTryCount() {
        return syncTryCount;
    }

    public void setSyncTryCount(Integer syncTryCount) {
        this.syncTryCount = syncTryCount;
    }

    @Override
    public String toString() {
        // Only the identifying fields are printed; description, thumbnail, cachedHtml and the
        // flags are left out.
        return "NewsItem{newsFeedId='" + newsFeedId + "', title='" + title + "', url='" + url + "', date=" + date + "}";
    }
}
