// Stand-in for Sodium's mixin that adds sodium$createViewport to the game's Frustum (class_4604).
package net.caffeinemc.mods.sodium.mixin;

import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.class_4604;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_4604.class)
public class FrustumViewportMixin {
    public Viewport sodium$createViewport() {
        class_4604 f = (class_4604) (Object) this;
        return new Viewport(f.x, f.y, f.z);
    }
}
