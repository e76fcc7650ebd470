// Stand-in for Minecraft's GameRenderer (class_757): owns the camera and the lightmap; only the members this mod calls.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_765 lightmap = new class_765();
    private final class_310 client;
    /** firstPersonRenderer. */
    public final class_759 field_4012 = new class_759();

    public class_757(class_310 client) { this.client = client; }

    public class_4184 method_19418() { return camera; }
    public class_765 method_22974() { return lightmap; }

    /** getBasicProjectionMatrix(fov). */
    public Matrix4f method_22973(double fov) {
        class_276 fb = client.method_1522();
        // Fixed far plane; the game's follows view distance.
        return new Matrix4f().perspective((float) Math.toRadians(fov), fb.field_1482 / (float) fb.field_1481, 0.05f, 512f);
    }
}
