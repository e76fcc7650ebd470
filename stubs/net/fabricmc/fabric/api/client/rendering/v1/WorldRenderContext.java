// Stand-in for Fabric API's WorldRenderContext: what a world render hands its event listeners.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public interface WorldRenderContext {
    class_761 worldRenderer();
    class_9779 tickCounter();
    class_4184 camera();
    class_757 gameRenderer();
    Matrix4f positionMatrix();
    Matrix4f projectionMatrix();
    class_638 world();
}
