// Stand-in for Minecraft's MatrixStack (class_4587): one entry of position matrix.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4587 {
    public final Matrix4f position = new Matrix4f();
}
