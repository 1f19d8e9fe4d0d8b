/*
 * Final concrete holder for drama events, taking all behavior unchanged from BaseDramaEventHolder.
 */
package app.drama;

import androidx.compose.runtime.internal.StabilityInferred;

import base.BaseDramaEventHolder;

@StabilityInferred(parameters = 0)
public final class DramaEventHolder extends BaseDramaEventHolder {

  // Compose stability bitmask
  public static final int STABILITY = 8;
}
