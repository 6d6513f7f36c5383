/*
 * Has no fields, so its type alone is the message.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventRefreshFavouriteNewsItems {

    public EventRefreshFavouriteNewsItems() {
    }
}
