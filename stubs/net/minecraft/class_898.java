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
        // A player's body asks for its skin's translucent entity layer, as the game's player model does.
        vertexConsumers.getBuffer(entity instanceof class_742 p ? class_1921.method_23580(p.method_52814().comp_1626())
                : class_1921.method_23577());
    }
}
