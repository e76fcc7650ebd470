// Stand-in for Minecraft's EntityRenderDispatcher (class_898): asks the provider for a buffer as the game does, draws nothing itself.
package net.minecraft;

public class class_898 {
    /** getLight: full block and sky light. */
    public <E extends class_1297> int method_23839(E entity, float tickDelta) { return 0xF000F0; }

    /** setRenderShadows: the stand-in draws no shadows. */
    public void method_3948(boolean value) {}

    /** render(entity, x, y, z, yaw, tickDelta, matrices, vertexConsumers, light). */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {
        vertexConsumers.getBuffer(class_1921.method_23577());
    }
}
