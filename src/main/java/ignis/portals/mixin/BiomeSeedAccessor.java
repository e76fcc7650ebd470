/*
 * Mixin accessor that reads the private long field "seed" of class_4543.
 */
package ignis.portals.mixin;

import net.minecraft.class_4543;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4543.class)
public interface BiomeSeedAccessor {
    @Accessor("seed")
    long votive$seed();
}
