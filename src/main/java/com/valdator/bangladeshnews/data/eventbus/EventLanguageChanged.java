/*
 * Declares no members, so only its type carries meaning.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventLanguageChanged
{
}
