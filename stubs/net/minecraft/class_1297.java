// Stand-in for Minecraft's Entity (class_1297): position, rotation and velocity kept as set; only the members this mod calls.
package net.minecraft;

public class class_1297 {
    private static int nextId = 1;
    private final int id = nextId++;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    /**
     * Sizes are fixed here; the game takes them from the entity type and pose.
     */
    protected float width = 0.6f, height = 1.8f, eyeHeight = 1.62f;

    /** prevX/Y/Z, lastRenderX/Y/Z, prevYaw, prevPitch, prevHorizontalSpeed, horizontalSpeed. */
    public double field_6014, field_6036, field_5969, field_6038, field_5971, field_5989;
    public float field_5982, field_6004, field_6039, field_5973;

    public int method_5628() { return id; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public float method_17682() { return height; }
    /** hasVehicle: the stand-in has no vehicles. */
    public boolean method_5765() { return false; }

    /** getBoundingBox: the box around the feet position. */
    public class_238 method_5829() {
        double h = width / 2.0;
        return new class_238(x - h, y, z - h, x + h, y + height, z + h);
    }

    /** getCameraPosVec: the eye, interpolated from the previous position. */
    public class_243 method_5836(float tickDelta) {
        return new class_243(class_3532.method_16436(tickDelta, field_6014, x),
                class_3532.method_16436(tickDelta, field_6036, y) + eyeHeight,
                class_3532.method_16436(tickDelta, field_5969, z));
    }
}
