package ignis.portals.mixin;

import ignis.portals.emerge.HandLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** The first-person hand and held item are drawn with HandLight's eased light after a crossing. */
@Mixin(net.minecraft.class_759.class)
public class MixinHeldItemLight {
    /**
     * argsOnly with ordinal 0 picks the first int parameter, the light value, before renderItem
     * reads it.
     */
    @ModifyVariable(method = "renderItem(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int votiveportals$easeLight(int light) {
        return HandLight.blend(light);
    }
}
