/*
 * Injects at the head of class_329's render method and logs the current Iris pipeline name; the
 * log is gated by a system property and throttled by a static timestamp shared by every instance.
 */
package ignis.portals.mixin;

import ignis.portals.VotivePortalsMod;
import ignis.portals.render.IrisCompat;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Diagnostic (opt-in {@code -Dvotive.portals.pipelog=true}): logs the Iris pipeline active while the HUD is rendered,
 * at most once every ~5s.
 */
@Mixin(class_329.class)
public class MixinHudPipelineProbe {
    /**
     * Read once when the class loads, so the property must be set at JVM start.
     */
    private static final boolean ON = Boolean.getBoolean("votive.portals.pipelog");
    private static long last = 0;

    /**
     * require = 0 lets Mixin skip this injection without failing if the target is not found.
     */
    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void votiveportals$logPipeline(class_332 ctx, class_9779 rtc, CallbackInfo ci) {
        if (!ON) return;
        long now = System.nanoTime();
        // Elapsed nanoseconds since the last log; a call 3 s after it returns early.
        if (now - last < 5_000_000_000L) return;   // ~5s
        last = now;
        VotivePortalsMod.LOGGER.info("[iris] интерфейс рисуется пайплайном {}", IrisCompat.currentPipelineName());
    }
}
