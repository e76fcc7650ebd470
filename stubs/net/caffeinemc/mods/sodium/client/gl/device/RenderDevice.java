// Stand-in for Sodium's RenderDevice: managed-code sections must be entered before terrain work and left in pairs.
package net.caffeinemc.mods.sodium.client.gl.device;

public final class RenderDevice {
    private RenderDevice() {}

    private static int depth = 0;

    public static void enterManagedCode() {
        if (depth++ != 0) throw new IllegalStateException("already in managed code");
    }

    public static void exitManagedCode() {
        if (--depth != 0) throw new IllegalStateException("not in managed code");
    }

    public static void requireManaged() {
        if (depth == 0) throw new IllegalStateException("terrain work outside managed code");
    }
}
