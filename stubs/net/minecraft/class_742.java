// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): only the members this mod calls.
package net.minecraft;

public class class_742 extends class_1657 {
    /**
     * Fixed for every player here.
     */
    private final class_8685 skin = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));

    /** getSkinTextures. */
    public class_8685 method_52814() { return skin; }
}
