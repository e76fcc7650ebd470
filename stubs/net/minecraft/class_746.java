// Stand-in for Minecraft's ClientPlayerEntity (class_746): only the members this mod calls.
package net.minecraft;

public class class_746 extends class_742 {
    /** lastRenderYaw, renderYaw. */
    public float field_3931, field_3932;
}
