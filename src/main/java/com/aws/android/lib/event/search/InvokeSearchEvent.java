package com.aws.android.lib.event.search;

import com.aws.android.lib.event.Event;

/**
 * Notification that the search UI should be invoked.
 */
public class InvokeSearchEvent extends Event {
  /**
   * Carries only its source. The event type alone is the signal.
   */
  public InvokeSearchEvent(Object source) {
    super(source);
  }
}
