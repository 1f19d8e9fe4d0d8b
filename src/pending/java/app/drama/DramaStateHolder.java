/*
 * Final concrete holder for drama state, taking all behavior unchanged from BaseDramaStateHolder.
 */
package app.drama;

import androidx.compose.runtime.internal.StabilityInferred;

import base.BaseDramaStateHolder;

@StabilityInferred(parameters = 0)
public final class DramaStateHolder extends BaseDramaStateHolder {

  // Compose stability bitmask
  public static final int STABILITY = 8;
}
