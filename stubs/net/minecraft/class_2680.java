// Stand-in for Minecraft's BlockState (class_2680): a state known by its raw id.
package net.minecraft;

public final class class_2680 {
    final int rawId;

    class_2680(int rawId) { this.rawId = rawId; }

    /** isAir. */
    public boolean method_26215() { return rawId == 0; }
}
