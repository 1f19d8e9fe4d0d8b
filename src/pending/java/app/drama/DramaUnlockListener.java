/*
 * Implements the drama unlock listener without adding any logic of its own: each callback is
 * forwarded unchanged to the matching default method of BaseDramaUnlockListener, so those defaults
 * decide how the unlock flow behaves.
 */
package app.drama;

import androidx.compose.runtime.internal.StabilityInferred;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.Map;

import annotations.NonNull2;
import annotations.Nullable2;
import base.BaseDramaUnlockListener;

@StabilityInferred(parameters = 1)
public final class DramaUnlockListener implements BaseDramaUnlockListener {

  // Compose stability bitmask
  public static final int STABILITY = 0;

  // All callbacks delegate to the interface's default implementations.
  @Override
  public void unlockFlowStart(@NonNull2 DJXDrama drama, @NonNull2 IDJXDramaUnlockListener.UnlockCallback callback, @Nullable2 Map<String, ? extends Object> map) {
    BaseDramaUnlockListener.super.unlockFlowStart(drama, callback, map);
  }

  @Override
  public void unlockFlowEnd(@NonNull2 DJXDrama drama, @Nullable2 IDJXDramaUnlockListener.UnlockErrorStatus status, @Nullable2 Map<String, ? extends Object> map) {
    // The nullable status and map go through exactly as received, with no null check here.
    BaseDramaUnlockListener.super.unlockFlowEnd(drama, status, map);
  }

  @Override
  public void showCustomAd(@NonNull2 DJXDrama drama, @NonNull2 IDJXDramaUnlockListener.CustomAdCallback callback) {
    // The ad callback is handed on untouched, so the inherited default decides whether it is ever
    // invoked.
    BaseDramaUnlockListener.super.showCustomAd(drama, callback);
  }
}
