/*
 * Has no fields, so its type alone carries the message to a receiver.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventUpdateVideoStreams {
}
