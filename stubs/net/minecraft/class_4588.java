// Stand-in for Minecraft's VertexConsumer (class_4588): a vertex sink; the stand-in renderers put no vertices in it.
package net.minecraft;

public interface class_4588 {
}
