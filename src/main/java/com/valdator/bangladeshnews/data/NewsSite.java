/*
 * Describes one news site, loaded from JSON through Gson and passed between Android components as
 * a Parcelable. Each site has a title and a link in a primary and a secondary language, and
 * getTitle and getLink choose between them from the language stored in AppPreferences. isFavourite
 * is the only field with a setter. It also has no @SerializedName, so Gson maps it by its field
 * name.
 */
package com.valdator.bangladeshnews.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdator.bangladeshnews.util.AppPreferences;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * data representation of one News Site
 */
public class NewsSite implements Parcelable
{
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "index")
    private int index;
    @SerializedName(value = "categories")
    private ArrayList<String> categories;
    @SerializedName(value = "titlePrimaryLanguage")
    private String titlePrimaryLanguage;
    @SerializedName(value = "titleSecondaryLanguage")
    private String titleSecondaryLanguage;
    @SerializedName(value = "linkPrimaryLanguage")
    private String linkPrimaryLanguage;
    @SerializedName(value = "linkSecondaryLanguage")
    private String linkSecondaryLanguage;
    @SerializedName(value = "image")
    private String image;
    @SerializedName(value = "colorCode")
    private String colorCode;
    @SerializedName(value = "enabled")
    private boolean enabled;

    /**
     * Set by the constructor, setFavourite or the parcel. When Gson reads it, the key is
     * isFavourite, and the field is false when that key is absent.
     */
    private boolean isFavourite;

    public NewsSite(String id, int index, ArrayList<String> categories,
                    String titlePrimaryLanguage, String titleSecondaryLanguage,
                    String linkPrimaryLanguage, String linkSecondaryLanguage,
                    String image, String colorCode, boolean enabled, boolean isFavourite) {
        this.id = id;
        this.index = index;
        this.categories = categories;
        this.titlePrimaryLanguage = titlePrimaryLanguage;
        this.titleSecondaryLanguage = titleSecondaryLanguage;
        this.linkPrimaryLanguage = linkPrimaryLanguage;
        this.linkSecondaryLanguage = linkSecondaryLanguage;
        this.image = image;
        this.colorCode = colorCode;
        this.enabled = enabled;
        this.isFavourite = isFavourite;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    /**
     * A stored value of english selects linkPrimaryLanguage; any other value, including null,
     * selects linkSecondaryLanguage. AppPreferences.getLanguage is called twice, once for the null
     * check and once for the comparison.
     */
    public String getLink(Context context) {
        if (AppPreferences.getLanguage(context) != null && AppPreferences.getLanguage(context).equals("english")) {
            return getLinkPrimaryLanguage();
        } else {
            return getLinkSecondaryLanguage();
        }
    }

    /**
     * Applies the same rule as getLink to the titles: english gives the primary title, and
     * anything else gives the secondary one.
     */
    public String getTitle(Context context) {
        if (AppPreferences.getLanguage(context) != null && AppPreferences.getLanguage(context).equals("english")) {
            return getTitlePrimaryLanguage();
        } else {
            return getTitleSecondaryLanguage();
        }
    }

    public String getTitlePrimaryLanguage() {
        return titlePrimaryLanguage;
    }

    public String getTitleSecondaryLanguage(){
        return titleSecondaryLanguage;
    }

    public String getLinkPrimaryLanguage() {
        return linkPrimaryLanguage;
    }

    public String getLinkSecondaryLanguage() {
        return linkSecondaryLanguage;
    }

    public String getImage() {
        return image;
    }

    public String getColorCode() {
        return colorCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven fields in declaration order, with the two booleans as single bytes of 1 or
     * 0. The Parcel constructor must read in exactly this order, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeStringList(this.categories);
        dest.writeString(this.titlePrimaryLanguage);
        dest.writeString(this.titleSecondaryLanguage);
        dest.writeString(this.linkPrimaryLanguage);
        dest.writeString(this.linkSecondaryLanguage);
        dest.writeString(this.image);
        dest.writeString(this.colorCode);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in the write order; any nonzero byte counts as true.
     */
    protected NewsSite(Parcel in) {
        this.id = in.readString();
        this.index = in.readInt();
        this.categories = in.createStringArrayList();
        this.titlePrimaryLanguage = in.readString();
        this.titleSecondaryLanguage = in.readString();
        this.linkPrimaryLanguage = in.readString();
        this.linkSecondaryLanguage = in.readString();
        this.image = in.readString();
        this.colorCode = in.readString();
        this.enabled = in.readByte() != 0;
        this.isFavourite = in.readByte() != 0;
    }

    /**
     * Android finds this public static field named CREATOR when unparcelling NewsSite and its
     * arrays.
     */
    public static final Parcelable.Creator<NewsSite> CREATOR = new Parcelable.Creator<NewsSite>() {
        @Override
        public NewsSite createFromParcel(Parcel source) {
            return new NewsSite(source);
        }

        @Override
        public NewsSite[] newArray(int size) {
            return new NewsSite[size];
        }
    };

    /**
     * Prints all eleven fields, with categories rendered by the list's own toString.
     */
    @Override
    public String toString() {
        return "NewsSite{" +
                "id='" + id + '\'' +
                ", index=" + index +
                ", categories=" + categories +
                ", titlePrimaryLanguage='" + titlePrimaryLanguage + '\'' +
                ", titleSecondaryLanguage='" + titleSecondaryLanguage + '\'' +
                ", linkPrimaryLanguage='" + linkPrimaryLanguage + '\'' +
                ", linkSecondaryLanguage='" + linkSecondaryLanguage + '\'' +
                ", image='" + image + '\'' +
                ", colorCode='" + colorCode + '\'' +
                ", enabled=" + enabled +
                ", isFavourite=" + isFavourite +
                '}';
    }
}
