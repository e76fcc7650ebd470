/*
 * Hooks the game's entity render dispatch at its very start and skips the whole normal draw of any
 * entity for which EmergeRenderer.suppressNormal returns true, so that entity is drawn only by
 * EmergeRenderer's own code.
 */
package ignis.portals.mixin;

import ignis.portals.emerge.EmergeRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the normal draw of a player that EmergeRenderer draws as clipped copies instead. */
@Mixin(class_898.class)
public class MixinEntityRenderDispatcher {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void votiveportals$suppressCopied(class_1297 entity, double x, double y, double z, float yaw,
                                              float tickDelta, class_4587 matrices, class_4597 vertexConsumers,
                                              int light, CallbackInfo ci) {
        // Cancelling at HEAD means none of the method body runs for this entity in this call;
        // every other entity is drawn as usual.
        if (EmergeRenderer.suppressNormal(entity)) ci.cancel();
    }
}
