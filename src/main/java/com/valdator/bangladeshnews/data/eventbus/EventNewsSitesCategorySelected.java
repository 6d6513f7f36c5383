/*
 * Wraps one NewsSiteCategory, stored by reference. It differs from EventNewsSitesCategoryChosen
 * only by adding a toString that prints the category through the category's own toString.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.NewsSiteCategory;

public class EventNewsSitesCategorySelected {

    private NewsSiteCategory newsSiteCategory;

    public EventNewsSitesCategorySelected(NewsSiteCategory newsSiteCategory) {
        this.newsSiteCategory = newsSiteCategory;
    }

    public NewsSiteCategory getNewsSiteCategory() {
        return newsSiteCategory;
    }

    @Override
    public String toString() {
        return "EventNewsSitesCategorySelected{" +
                "newsSiteCategory=" + newsSiteCategory +
                '}';
    }
}
