/*
 * Describes one category of a news site in the same way as NewsSite. It is loaded from JSON by
 * Gson with fixed keys, passed as a Parcelable, and titled in the primary or secondary language
 * depending on the language stored in AppPreferences. All six fields are set at construction, and
 * none has a setter.
 */
package com.valdator.bangladeshnews.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdator.bangladeshnews.util.AppPreferences;
import com.google.gson.annotations.SerializedName;

public class NewsSiteCategory implements Parcelable
{
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "index")
    private int index;
    @SerializedName(value = "titlePrimaryLanguage")
    private String titlePrimaryLanguage;
    @SerializedName(value = "titleSecondaryLanguage")
    private String titleSecondaryLanguage;
    @SerializedName(value = "image")
    private String image;
    @SerializedName(value = "enabled")
    private boolean enabled;

    public NewsSiteCategory(String id, int index,
                            String titlePrimaryLanguage, String titleSecondaryLanguage,
                            String image, boolean enabled)
    {
        this.id = id;
        this.index = index;
        this.titlePrimaryLanguage = titlePrimaryLanguage;
        this.titleSecondaryLanguage = titleSecondaryLanguage;
        this.image = image;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }
    /**
     * Returns the primary title only when the stored language equals english; null or any other
     * value returns the secondary title.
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

    public String getTitleSecondaryLanguage() {
        return titleSecondaryLanguage;
    }

    public String getImage() {
        return image;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six fields in declaration order, with enabled as one byte. The Parcel constructor
     * reads them back in the same order, so adding a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.titlePrimaryLanguage);
        dest.writeString(this.titleSecondaryLanguage);
        dest.writeString(this.image);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds the category from the parcel; a nonzero byte restores enabled as true.
     */
    protected NewsSiteCategory(Parcel in) {
        this.id = in.readString();
        this.index = in.readInt();
        this.titlePrimaryLanguage = in.readString();
        this.titleSecondaryLanguage = in.readString();
        this.image = in.readString();
        this.enabled = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field to unparcel NewsSiteCategory and its
     * arrays.
     */
    public static final Parcelable.Creator<NewsSiteCategory> CREATOR = new Parcelable.Creator<NewsSiteCategory>() {
        @Override
        public NewsSiteCategory createFromParcel(Parcel source) {
            return new NewsSiteCategory(source);
        }

        @Override
        public NewsSiteCategory[] newArray(int size) {
            return new NewsSiteCategory[size];
        }
    };

    /**
     * Prints all six fields in declaration order.
     */
    @Override
    public String toString() {
        return "NewsSiteCategory{" +
                "id='" + id + '\'' +
                ", index=" + index +
                ", titlePrimaryLanguage='" + titlePrimaryLanguage + '\'' +
                ", titleSecondaryLanguage='" + titleSecondaryLanguage + '\'' +
                ", image='" + image + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
