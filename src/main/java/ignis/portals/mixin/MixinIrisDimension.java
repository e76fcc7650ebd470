package ignis.portals.mixin;

import ignis.portals.render.PortalRenderer;

import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While a portal pass is rendering (see PortalRenderer), {@code Iris.getCurrentDimension}
 *  reports the dedicated "bview" dimension instead of the real one.
 */
@Mixin(targets = "net.irisshaders.iris.Iris", remap = false)
public class MixinIrisDimension {
    /**
     * require = 0 lets the mixin load without failing when Iris or this method is absent.
     */
    @Inject(method = "getCurrentDimension", at = @At("HEAD"), cancellable = true, require = 0)
    private static void votiveportals$bviewDimension(CallbackInfoReturnable<NamespacedId> cir) {
        // A fresh id is built on every call during a pass; outside a pass Iris's own answer
        // stands.
        if (PortalRenderer.passDepth > 0) cir.setReturnValue(new NamespacedId("votiveportals", "bview"));
    }
}
