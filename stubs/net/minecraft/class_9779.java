// Stand-in for Minecraft's RenderTickCounter (class_9779): only the members this mod calls.
package net.minecraft;

public interface class_9779 {
    /** getTickDelta. */
    float method_60637(boolean ignoreFreeze);
}
