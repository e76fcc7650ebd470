package ignis.portals.mixin;

import ignis.portals.render.PortalLightmapAccess;
import ignis.portals.render.PortalRenderer;

import java.util.Objects;

import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the lightmap dirty whenever the world being rendered by the portal renderer changes, so a destination world
 * drawn through a portal gets its own lightmap and the player's world gets it back afterwards.
 */
@Mixin(class_765.class)
public class MixinPortalLightmap implements PortalLightmapAccess {
    @Shadow private boolean field_4135;
    @Unique private String votive$scene;

    /**
     * Runs before each update so the dirty flag is set in time for the same update to rebuild.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void votive$worldLight(float delta, CallbackInfo ci) {
        String scene = PortalRenderer.sceneWorld;
        // Objects.equals handles a null scene; switching between null and a world name counts as a
        // change.
        if (!Objects.equals(scene, votive$scene)) {
            field_4135 = true;
            votive$scene = scene;
        }
    }

    @Override
    public void votive$markDirty() {
        // Lets code outside the mixin force a rebuild through the shared interface.
        field_4135 = true;
    }
}
