package io.belnetia.flags;

public class Flag {
  public final boolean enabled;

  public Flag(boolean enabled) {
    this.enabled = enabled;
  }
}
