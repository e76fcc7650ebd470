package ignis.portals.mixin;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the camera's setPos/setRotation so a camera can be placed directly. */
@Mixin(class_4184.class)
public interface CameraInvoker {
    /**
     * Both invokers target the camera's own members, so callers can move a camera without
     * extending it.
     */
    @Invoker("setPos")
    void votive_setPos(double x, double y, double z);

    @Invoker("setRotation")
    void votive_setRotation(float yaw, float pitch);
}
