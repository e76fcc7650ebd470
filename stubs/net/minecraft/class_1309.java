// Stand-in for Minecraft's LivingEntity (class_1309): only the members this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** bodyYaw, prevBodyYaw, headYaw, prevHeadYaw. */
    public float field_6283, field_6220, field_6241, field_6259;
}
