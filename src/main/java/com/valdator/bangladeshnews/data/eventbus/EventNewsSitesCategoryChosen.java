/*
 * Wraps one NewsSiteCategory, stored by reference at construction and exposed through a single
 * getter.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.NewsSiteCategory;

public class EventNewsSitesCategoryChosen
{

    private NewsSiteCategory newsSiteCategory;

    public EventNewsSitesCategoryChosen(NewsSiteCategory newsSiteCategory) {
        this.newsSiteCategory = newsSiteCategory;
    }

    public NewsSiteCategory getNewsSiteCategory() {
        return newsSiteCategory;
    }
}
