/*
 * Holds the news-site categories and news sites of one configuration and answers filtered lookups
 * over them. Instances come from the public constructor, from a Parcel, or from JSON through
 * fromJson, and can be written back with toJson or writeToParcel. Each query method skips entries
 * whose isEnabled is false, builds a fresh result list, and treats a null backing list as empty.
 */
package com.valdator.bangladeshnews.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

import java.util.ArrayList;

public class NewsSites implements Parcelable {

    @SerializedName("news_sites_categories")
    private ArrayList<NewsSiteCategory> newsSiteCategories;

    @SerializedName("news_sites")
    private ArrayList<NewsSite> newsSites;

    /**
     * Both lists are kept by reference, not copied, and the category list must not be null. When
     * it is empty, a placeholder category built from empty strings, a zero and true is appended to
     * that same list, so the caller's list grows by one. The Parcel constructor and Gson in
     * fromJson do not run this step.
     */
    public NewsSites(ArrayList<NewsSiteCategory> newsSiteCategories, ArrayList<NewsSite> newsSites) {
        this.newsSiteCategories = newsSiteCategories;
        this.newsSites = newsSites;

        if(newsSiteCategories.size() == 0)
        {
            newsSiteCategories.add(new NewsSiteCategory(
                    "",
                    0,
                    "",
                    "",
                    "",
                    true
            ));
        }
    }

    public ArrayList<NewsSiteCategory> getNewsSiteCategories() {
        ArrayList<NewsSiteCategory> activatedNewsSiteCategories = new ArrayList<>();

        if(newsSiteCategories != null) {
            for (NewsSiteCategory category : newsSiteCategories) {
                if (category.isEnabled()) {
                    activatedNewsSiteCategories.add(category);
                }
            }
        }

        return activatedNewsSiteCategories;
    }

    /**
     * Returns the stored list itself, disabled sites included. It is null when the JSON had no
     * news_sites key.
     */
    public ArrayList<NewsSite> getNewsSites() {
        return newsSites;
    }

    public ArrayList<NewsSite> getFavouriteNewsSites()
    {
        ArrayList<NewsSite> favourites = new ArrayList<>();

        if(newsSites != null) {
            for (NewsSite  newsSite : newsSites) {
                if (newsSite.isEnabled() && newsSite.isFavourite()) {
                    favourites.add(newsSite);
                }
            }
        }

        return favourites;
    }

    /**
     * The reserved id "favourites" returns getFavouriteNewsSites. Any other id returns the enabled
     * sites whose getCategories contains it, so "sports" matches an enabled site listing "sports"
     * but never a disabled one. categoryId must not be null, because equals is called on it.
     */
    public ArrayList<NewsSite> getNewsSitesByCategoryId(String categoryId)
    {
        ArrayList<NewsSite> newsSites;

        if(categoryId.equals("favourites"))
        {
            newsSites = getFavouriteNewsSites();
        }
        else
        {
            newsSites = new ArrayList<>();

            if(this.newsSites != null) {
                for (NewsSite  newsSite : this.newsSites) {
                    if (newsSite.isEnabled() && newsSite.getCategories().contains(categoryId)) {
                        newsSites.add(newsSite);
                    }
                }
            }
        }

        return newsSites;
    }

    /**
     * Returns the first enabled category whose id equals id. It returns null when nothing matches
     * or when the only match is disabled.
     */
    public NewsSiteCategory getNewsSiteCategoryById(String id)
    {
        if(newsSiteCategories != null)
        {
            for (NewsSiteCategory category : newsSiteCategories)
            {
                if(category.isEnabled() && category.getId().equals(id))
                {
                    return category;
                }
            }
        }

        return null;
    }

    public static final Creator<NewsSites> CREATOR = new Creator<NewsSites>() {
        @Override
        public NewsSites createFromParcel(Parcel in) {
            return new NewsSites(in);
        }

        @Override
        public NewsSites[] newArray(int size) {
            return new NewsSites[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: categories first, then sites.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(newsSiteCategories);
        dest.writeTypedList(newsSites);
    }

    protected NewsSites(Parcel in) {
        newsSiteCategories = in.createTypedArrayList(NewsSiteCategory.CREATOR);
        newsSites = in.createTypedArrayList(NewsSite.CREATOR);
    }

    public String toJson()
    {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for null or empty input and for any parse failure, which is logged, so callers
     * must check for null.
     */
    public static NewsSites fromJson(String json)
    {
        NewsSites newsSites = null;

        if(!TextUtils.isEmpty(json))
        {
            try
            {
                newsSites = new Gson().fromJson(json, NewsSites.class);
            }
            catch (Exception ex)
            {
                Timber.e(ex, "fromJson");
                newsSites = null;
            }
        }

        return newsSites;
    }
}
