/*
 * Immutable event that carries whether acceleration is now switched on.
 */
package io.belnetia.flags;

public class AccelerationStateEvent {
  public final boolean enabled;

  public AccelerationStateEvent(boolean enabled) {
    this.enabled = enabled;
  }
}
