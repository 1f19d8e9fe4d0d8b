/*
 * Holds one Boolean state flow, starting at true, that views of this model can read and update.
 * The flow is built only when getLazyState is first called, and later calls return that same
 * instance.
 */
package vzan.live.chuan_shan_jia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

@StabilityInferred(
   parameters = 0
)
public final class HomeShortVideoViewModel extends BaseViewModel {
   public static final int $stable = 8;
   @NotNull
   public final Lazy lazyState$delegate;

   public HomeShortVideoViewModel() {
      // The delegate runs createLazyState on first access and caches its result, so each model
      // instance owns exactly one flow.
      this.lazyState$delegate = LazyKt.lazy(HomeShortVideoViewModel::createLazyState);
   }

   public static final MutableStateFlow createLazyState() {
      return StateFlowKt.MutableStateFlow(Boolean.TRUE);
   }

   @NotNull
   public final MutableStateFlow<Boolean> getLazyState() {
      return (MutableStateFlow)this.lazyState$delegate.getValue();
   }
}
