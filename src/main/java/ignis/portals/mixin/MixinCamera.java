package ignis.portals.mixin;

import ignis.portals.render.PortalRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Overrides the camera during a portal framebuffer's world render.
 *
 *  At the RETURN of {@code update}, while a portal pass is active, the camera is moved to
 *  the pass's stored position and rotation ({@code PortalRenderer.camPos/camYaw/camPitch}
 *  at the current pass depth). During a pass the camera also reports third person. */
@Mixin(class_4184.class)
public abstract class MixinCamera {
    /**
     * Shadows of the camera's position and rotation setters; they are called at the end of update
     * so they win over what update set.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    /**
     * Injected at RETURN so vanilla placement runs first and the portal position overwrites it for
     * this frame.
     */
    @Inject(method = "update", at = @At("RETURN"))
    private void votiveportals$overrideForPortal(class_1922 area,
                                    class_1297 focusedEntity,
                                    boolean thirdPerson, boolean inverseView,
                                    float tickDelta, CallbackInfo ci) {
        // Depth 0 is the normal world render; only positive depths index a stored portal camera.
        int d = PortalRenderer.passDepth;
        if (d <= 0) return;
        // The arrays are indexed by depth, so they must be at least passDepth + 1 long.
        class_243 p = PortalRenderer.camPos[d];
        if (p == null) return;                    // target unresolved -> don't disturb the view
        method_19327(p.field_1352, p.field_1351, p.field_1350);
        method_19325(PortalRenderer.camYaw[d],
                    PortalRenderer.camPitch[d]);
    }

    /** Forces third person while a portal pass is rendering (pass depth above 0). */
    @Inject(method = "isThirdPerson", at = @At("HEAD"), cancellable = true)
    private void votiveportals$thirdPersonInPass(CallbackInfoReturnable<Boolean> cir) {
        // Reporting third person during a pass lets the local player's body be drawn in the portal
        // view.
        if (PortalRenderer.passDepth > 0) cir.setReturnValue(true);
    }
}
