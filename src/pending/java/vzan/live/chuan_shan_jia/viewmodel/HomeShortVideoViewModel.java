package vzan.live.chuan_shan_jia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import na.l;

import v8.K_2;
import v8.c0_2;

@StabilityInferred(
   parameters = 0
)
public final class HomeShortVideoViewModel extends BaseViewModel {
   public static final int $stable = 8;
   @l
   public final Lazy lazyState$delegate;

   public HomeShortVideoViewModel() {
      // Built on the first getLazyState() call from an initial value of true; every later call
      // returns that same instance.
      this.lazyState$delegate = LazyKt.lazy(HomeShortVideoViewModel::createLazyState);
   }

   public static final K_2 createLazyState() {
      return c0_2.a(Boolean.TRUE);
   }

   @l
   public final K_2<Boolean> getLazyState() {
      return (K_2)this.lazyState$delegate.getValue();
   }
}
