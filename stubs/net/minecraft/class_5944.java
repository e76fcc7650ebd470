// Stand-in for Minecraft's ShaderProgram (class_5944): a linked GL program and the uniforms its json lists.
package net.minecraft;

import java.util.Map;

import org.lwjgl.opengl.GL20;

public class class_5944 {
    private final int programId;
    private final Map<String, class_284> uniforms;

    public class_5944(String name, int programId, Map<String, class_284> uniforms) {
        this.programId = programId; this.uniforms = uniforms;
    }

    /** getUniform: null for a name the json does not list. */
    public class_284 method_34582(String name) { return uniforms.get(name); }

    /** bind: uses the program and uploads every uniform. */
    public void method_34586() {
        // Binds no samplers, unlike the game's.
        GL20.glUseProgram(programId);
        for (class_284 u : uniforms.values()) u.method_1300(programId);
    }

    /** unbind. */
    public void method_34585() { GL20.glUseProgram(0); }
}
