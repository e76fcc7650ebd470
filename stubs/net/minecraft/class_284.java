// Stand-in for Minecraft's GlUniform (class_284): keeps the value set on it and uploads it to its program.
package net.minecraft;

import org.lwjgl.opengl.GL20;

public class class_284 {
    private final String name;
    private final float[] values;
    private int location = -1;

    public class_284(String name, int count) { this.name = name; this.values = new float[count]; }

    public float[] values() { return values.clone(); }

    public void method_1251(float v) { values[0] = v; }
    public void method_1249(float x, float y, float z) { values[0] = x; values[1] = y; values[2] = z; }

    /** upload to the bound program. */
    public void method_1300(int program) {
        if (location == -1) location = GL20.glGetUniformLocation(program, name);
        if (location < 0) return;
        // Other lengths go up as four floats; Minecraft's uniform also has integer and 2x2 and 3x3
        // matrix types.
        switch (values.length) {
            case 1 -> GL20.glUniform1f(location, values[0]);
            case 2 -> GL20.glUniform2f(location, values[0], values[1]);
            case 3 -> GL20.glUniform3f(location, values[0], values[1], values[2]);
            case 16 -> GL20.glUniformMatrix4fv(location, false, values);
            default -> GL20.glUniform4f(location, values[0], values[1], values[2], values[3]);
        }
    }
}
