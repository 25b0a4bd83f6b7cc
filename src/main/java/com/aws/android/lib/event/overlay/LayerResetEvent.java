package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;

/**
 * Notification that the layers have been reset.
 */
public class LayerResetEvent extends Event {
  /**
   * Carries only its source. The event type alone is the signal.
   */
  public LayerResetEvent(Object source) {
    super(source);
  }
}
