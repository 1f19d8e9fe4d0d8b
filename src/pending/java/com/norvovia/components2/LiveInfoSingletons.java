/*
 * Provides one shared composable lambda that renders the live-info content with fixed sample data.
 * The lambda is created once, when the class initializes, and is returned by the getter each time.
 * When run, renderContent either skips according to the composer's change check or builds two
 * beans and passes them, with fixed flags and strings, to LiveInfoComponentKt.liveInfoContent,
 * with tracing around it.
 */
package com.norvovia.components2;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import com.norvovia.bean.DataBean;
import com.norvovia.bean.SiteInfoModuleBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.annotations.NonNull2;

/* compiled from: LiveInfoComponent.kt */
public final class LiveInfoSingletons {

    @NonNull2
    public static final LiveInfoSingletons instance = new LiveInfoSingletons();

    /**
     * Built during static initialization with the same key that appears in FunctionKeyMeta and in
     * the trace call. Every caller therefore shares this one instance unless the public field is
     * reassigned.
     */
    @NonNull2
    public static Function2<Composer, Integer, Unit> contentLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1816128644, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> renderContent(composer, (int) changed));

    @NonNull2
    public final Function2<Composer, Integer, Unit> getContentLambda() {
        // Returns the static field, not a new lambda, so reassigning contentLambda changes what
        // every later caller receives.
        return contentLambda;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(endOffset = 12368, key = -1816128644, startOffset = 11666)
    public static final Unit renderContent(Composer composer, int i) {
        // With change mask i = 0, (0 & 3) is 0, which differs from 2, so the body runs. With i = 2
        // the first argument is false and the composer may skip to the group end.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            // The trace start and end are each guarded by the same check, so they stay paired only
            // if tracing does not toggle during the call.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1816128644, i, -1, "com.norvovia.components.ComposableSingletons$LiveInfoComponentKt.lambda$-1816128644.<anonymous> (LiveInfoComponent.kt:333)");
            }
            // New DataBean and SiteInfoModuleBean objects are built on every execution rather than
            // cached. The trailing integers are passed through to liveInfoContent unchanged.
            LiveInfoComponentKt.liveInfoContent(new DataBean(false, 1, 1, null, null, null, null, null, "#000000", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, -264, 33554431, null), new SiteInfoModuleBean("1", "https://images.example/live/upload/image/png/sample.png", null, "官方直播间-分享精选", null, "10000", "1000000", null, null, null, null, null, "1", null, 12180, null), null, "尊享版", false, true, true, null, null, composer, 1797174, 388);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the previously emitted content in place without calling
            // liveInfoContent.
            composer.skipToGroupEnd();
        }
        // Both branches end here, so the lambda always completes with Unit.
        return Unit.INSTANCE;
    }
}
