package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;

/**
 * Notification that a layer has been selected.
 */
public class LayerSelectedEvent extends Event {
  /**
   * Carries only its source. Which layer was chosen is not part of the event.
   */
  public LayerSelectedEvent(Object source) {
    super(source);
  }
}
