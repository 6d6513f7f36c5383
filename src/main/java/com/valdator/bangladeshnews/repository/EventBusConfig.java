/*
 * Lazily creates one shared EventBus, set up so that posts with no subscriber and exceptions
 * thrown by subscribers produce neither extra events nor log output.
 */
package com.valdator.bangladeshnews.repository;

import org.greenrobot.eventbus.EventBus;

public class EventBusConfig
{
  private final EventBus eventBus;
  private static volatile EventBusConfig instance;

  private EventBusConfig()
  {
    eventBus = EventBus.builder()
        .sendNoSubscriberEvent(false)
        .logNoSubscriberMessages(false)
        .logSubscriberExceptions(false)
        .sendSubscriberExceptionEvent(false)
        .build();
  }

  public static EventBusConfig getInstance()
  {
    // Double-checked locking: the volatile field makes the finished instance visible to threads
    // that skip the lock.
    if (instance == null)
    {
      synchronized (EventBusConfig.class)
      {
        if (instance == null)
        {
          instance = new EventBusConfig();
        }
      }
    }
    return instance;
  }
}
