package ignis.portals.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Iris hook on {@code PipelineManager.getPipelineNullable}. */
@Mixin(targets = "net.irisshaders.iris.pipeline.PipelineManager", remap = false)
public class MixinIrisPipelineManager {
    /** Currently does nothing; Iris picks its pipeline unchanged. */
    @Inject(method = "getPipelineNullable", at = @At("HEAD"), cancellable = true, require = 0)
    private void votiveportals$forceVanillaDuringSecondPass(CallbackInfoReturnable<Object> cir) {
    }
}
