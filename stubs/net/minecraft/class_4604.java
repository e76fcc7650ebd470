// Stand-in for Minecraft's Frustum (class_4604): the camera position it was given.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4604 {
    public double x, y, z;

    /**
     * Matrices ignored here, unlike the game's.
     */
    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {}

    /** setPosition. */
    public void method_23088(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
