// Stand-in for Minecraft's Camera (class_4184): placed at the focused entity's eye by update; only the members this mod calls.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw, pitch;
    private boolean thirdPerson;

    /** update: the entity's interpolated eye and rotation. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.thirdPerson = thirdPerson;
        // Third person does not move it back here, unlike the game.
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        class_243 eye = focusedEntity.method_5836(tickDelta);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    public boolean method_19333() { return thirdPerson; }
    protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }
    protected void method_19325(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }
    public class_243 method_19326() { return pos; }
    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }
}
