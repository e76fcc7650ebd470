// Stand-in for Minecraft's PlayerEntity (class_1657): only the members this mod calls.
package net.minecraft;

public class class_1657 extends class_1309 {
    /** prevStrideDistance, strideDistance. */
    public float field_7505, field_7483;

    /** isSpectator: the stand-in has no spectator mode. */
    public boolean method_7325() { return false; }
}
