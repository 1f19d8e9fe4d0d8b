/*
 * Final concrete holder for drama lists, taking all behavior unchanged from BaseDramaListHolder.
 */
package app.drama;

import androidx.compose.runtime.internal.StabilityInferred;

import base.BaseDramaListHolder;

@StabilityInferred(parameters = 0)
public final class DramaListHolder extends BaseDramaListHolder {

  // Compose stability bitmask
  public static final int STABILITY = 8;
}
