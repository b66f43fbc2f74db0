package one.basta.launcher.ui.intention;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import one.basta.launcher.data.AppUsage;

/**
 * Holds the composable lambdas that render IntentionScreen previews.
 */
public final class ComposableSingletons$IntentionScreenKt {
  /**
   * Single shared instance, so each preview lambda is created once per process.
   */
  public static final ComposableSingletons$IntentionScreenKt INSTANCE =
      new ComposableSingletons$IntentionScreenKt();

  /**
   * IntentionScreen for "Instagram" with usage data.
   */
  private static Function2<Composer, Integer, Unit> lambda$_579156255 =
      (Function2) ComposableLambdaKt.composableLambdaInstance(
          -579156255,
          false,
          new Function2<Composer, Integer, Unit>() {
            @Override
            public Unit invoke(Composer composer, Integer integer) {
              // Unboxing bridge; a null Integer fails at intValue before any composition work.
              invoke(composer, integer.intValue());
              return Unit.INSTANCE;
            }

            public final void invoke(Composer $composer, int $changed) {
              ComposerKt.sourceInformation($composer, "C186@6797L2,187@6828L2,183@6653L188:IntentionScreen.kt#k93rsb");
              // The body runs unless the low two bits of $changed are 0b10, which marks unchanged
              // inputs; in that case skipToGroupEnd keeps the previous output instead of
              // recomposing.
              if (!$composer.shouldExecute(($changed & 0b0011) != 0b0010, $changed & 1)) {
                $composer.skipToGroupEnd();
              } else {
                // Tracing is opened and closed only while a trace is in progress; the check before
                // traceEventEnd must stay paired with this one.
                if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(
                      -579156255,
                      $changed,
                      -1,
                      "one.basta.launcher.ui.intention.ComposableSingletons$IntentionScreenKt.lambda$-579156255.<anonymous> (IntentionScreen.kt:183)");
                }
                // Fixed sample usage so the preview shows the screen with usage data.
                AppUsage usage = new AppUsage(23, 7);
                // Both no-op callbacks are remembered across recompositions
                ComposerKt.sourceInformationMarkerStart($composer, 1776592355, "CC(remember):IntentionScreen.kt#9igjgp");
                Object firstCallback = $composer.rememberedValue();
                // On first composition rememberedValue returns the Empty sentinel, so the callback
                // is built once and stored. Later passes reuse the same instance, keeping its
                // identity stable so IntentionScreen is not recomposed because of a new lambda.
                if (firstCallback == Composer.Companion.getEmpty()) {
                  firstCallback = new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String it) {
                      // A Java caller passing null here fails with a NullPointerException instead
                      // of the callback silently accepting it.
                      Intrinsics.checkNotNullParameter(it, "it");
                      return Unit.INSTANCE;
                    }
                  };
                  $composer.updateRememberedValue(firstCallback);
                }
                ComposerKt.sourceInformationMarkerEnd($composer);
                ComposerKt.sourceInformationMarkerStart($composer, 1776593347, "CC(remember):IntentionScreen.kt#9igjgp");
                Object secondCallback = $composer.rememberedValue();
                if (secondCallback == Composer.Companion.getEmpty()) {
                  secondCallback = new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String it) {
                      Intrinsics.checkNotNullParameter(it, "it");
                      return Unit.INSTANCE;
                    }
                  };
                  $composer.updateRememberedValue(secondCallback);
                }
                ComposerKt.sourceInformationMarkerEnd($composer);
                // The callbacks passed here are the remembered instances, not fresh lambdas.
                IntentionScreenKt.IntentionScreen(
                    "Instagram",
                    usage,
                    (Function1) firstCallback,
                    (Function1) secondCallback,
                    null,
                    $composer,
                    3462,
                    16);
                if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
                }
              }
            }
          });

  /**
   * IntentionScreen for "Reddit" without usage data.
   */
  private static Function2<Composer, Integer, Unit> lambda$1642877297 =
      (Function2) ComposableLambdaKt.composableLambdaInstance(
          1642877297,
          false,
          new Function2<Composer, Integer, Unit>() {
            @Override
            public Unit invoke(Composer composer, Integer integer) {
              invoke(composer, integer.intValue());
              return Unit.INSTANCE;
            }

            public final void invoke(Composer $composer, int $changed) {
              ComposerKt.sourceInformation($composer, "C199@7132L2,200@7163L2,196@7030L146:IntentionScreen.kt#k93rsb");
              // Same skip rule as the Instagram preview: only a 0b10 in the low two bits of
              // $changed lets it skip.
              if (!$composer.shouldExecute(($changed & 0b0011) != 0b0010, $changed & 1)) {
                $composer.skipToGroupEnd();
              } else {
                if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(
                      1642877297,
                      $changed,
                      -1,
                      "one.basta.launcher.ui.intention.ComposableSingletons$IntentionScreenKt.lambda$1642877297.<anonymous> (IntentionScreen.kt:196)");
                }
                // Both no-op callbacks are remembered across recompositions
                ComposerKt.sourceInformationMarkerStart($composer, -1742878925, "CC(remember):IntentionScreen.kt#9igjgp");
                Object firstCallback = $composer.rememberedValue();
                // Created once on first composition and reused afterwards, as in the Instagram
                // preview.
                if (firstCallback == Composer.Companion.getEmpty()) {
                  firstCallback = new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String it) {
                      Intrinsics.checkNotNullParameter(it, "it");
                      return Unit.INSTANCE;
                    }
                  };
                  $composer.updateRememberedValue(firstCallback);
                }
                ComposerKt.sourceInformationMarkerEnd($composer);
                ComposerKt.sourceInformationMarkerStart($composer, -1742877933, "CC(remember):IntentionScreen.kt#9igjgp");
                Object secondCallback = $composer.rememberedValue();
                if (secondCallback == Composer.Companion.getEmpty()) {
                  secondCallback = new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String it) {
                      Intrinsics.checkNotNullParameter(it, "it");
                      return Unit.INSTANCE;
                    }
                  };
                  $composer.updateRememberedValue(secondCallback);
                }
                ComposerKt.sourceInformationMarkerEnd($composer);
                // Passing null usage shows the screen's path without usage data.
                IntentionScreenKt.IntentionScreen(
                    "Reddit",
                    null,
                    (Function1) firstCallback,
                    (Function1) secondCallback,
                    null,
                    $composer,
                    3510,
                    16);
                if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
                }
              }
            }
          });

  /**
   * getLambda$-579156255
   *
   * @return Function2
   */
  public final Function2<Composer, Integer, Unit> getLambda$_579156255$app() {
    return lambda$_579156255;
  }

  /**
   * getLambda$1642877297
   *
   * @return Function2
   */
  public final Function2<Composer, Integer, Unit> getLambda$1642877297$app() {
    return lambda$1642877297;
  }
}
