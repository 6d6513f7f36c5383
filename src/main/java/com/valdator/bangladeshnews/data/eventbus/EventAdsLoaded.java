/*
 * Carries no data, so its type alone is the message.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventAdsLoaded
{

    public EventAdsLoaded()
    {

    }
}
