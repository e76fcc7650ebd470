// Stand-in for Minecraft's VertexConsumer (class_4588): a vertex sink that counts what it is given.
package net.minecraft;

public interface class_4588 {
    /** vertex(x, y, z). */
    class_4588 method_22912(float x, float y, float z);
}
