/*
 * Final concrete holder for drama unlocks, taking all behavior unchanged from
 * BaseDramaUnlockHolder.
 */
package app.drama;

import base.BaseDramaUnlockHolder;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class DramaUnlockHolder extends BaseDramaUnlockHolder {

  // Compose stability bitmask
  public static final int STABILITY = 8;
}
