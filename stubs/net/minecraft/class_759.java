// Stand-in for Minecraft's HeldItemRenderer (class_759): the first-person hand asks for its buffer and keeps the light it was drawn with.
package net.minecraft;

public class class_759 {
    /** The packed light of the last hand drawn: what a real renderer would put in its vertices. */
    public int lastLight;

    /** renderItem(tickDelta, matrices, vertexConsumers, player, light). */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        lastLight = light;
        vertexConsumers.getBuffer(class_1921.method_23577());
        vertexConsumers.method_22993();
    }
}
