// Stand-in for Minecraft's MathHelper (class_3532): only the members this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** wrapDegrees: into [-180, 180). */
    public static float method_15393(float deg) {
        float f = deg % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
}
