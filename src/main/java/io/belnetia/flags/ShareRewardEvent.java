/*
 * Carries no data, so receivers can act only on the event's type.
 */
package io.belnetia.flags;

public class ShareRewardEvent {
}
