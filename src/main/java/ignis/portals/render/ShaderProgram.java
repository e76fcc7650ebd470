/*
 * Builds GL programs from vertex and fragment sources read from the class path, binding attribute
 * names to fixed locations before linking, and wraps the program id with uniform setters that look
 * each location up once and cache it. load logs and returns null on any read, compile or link
 * failure. Callers must use() a program before its setters, since glUniform calls write to
 * whichever program is current.
 */
package ignis.portals.render;

import ignis.portals.VotivePortalsMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/** A linked GLSL program loaded from the class path; uniforms are set by name. */
public final class ShaderProgram {
    private final int id;
    private final Map<String, Integer> locations = new HashMap<>();

    private ShaderProgram(int id) { this.id = id; }

    /**
     * Compiles both files and binds the attributes to locations 0, 1, 2... in the order given,
     * which must match the mesh layouts. A failure is logged with the GL log and gives null.
     */
    public static ShaderProgram load(String vertexPath, String fragmentPath, String... attributeNames) {
        // Zero marks a handle not yet made, so the cleanup paths delete only what exists.
        int vs = 0, fs = 0, prog = 0;
        try {
            vs = compile(GL20.GL_VERTEX_SHADER, vertexPath);
            fs = compile(GL20.GL_FRAGMENT_SHADER, fragmentPath);
            prog = GL20.glCreateProgram();
            GL20.glAttachShader(prog, vs);
            GL20.glAttachShader(prog, fs);
            // Bindings must precede glLinkProgram; bindings made after linking take effect only on
            // a later link.
            for (int i = 0; i < attributeNames.length; i++) GL20.glBindAttribLocation(prog, i, attributeNames[i]);
            GL20.glLinkProgram(prog);
            if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == 0)
                throw new IOException("link " + fragmentPath + ": " + GL20.glGetProgramInfoLog(prog));
            return new ShaderProgram(prog);
        } catch (IOException e) {
            VotivePortalsMod.LOGGER.error("[portals] shader {}", e.getMessage());
            // Deleted only on failure; on success the ShaderProgram owns the id until destroy.
            if (prog != 0) GL20.glDeleteProgram(prog);
            return null;
        } finally {
            // Attached shaders stay alive with the program; deleting them here only drops our handles.
            if (vs != 0) GL20.glDeleteShader(vs);
            if (fs != 0) GL20.glDeleteShader(fs);
        }
    }

    private static int compile(int type, String path) throws IOException {
        String src;
        try (InputStream in = ShaderProgram.class.getClassLoader().getResourceAsStream(path)) {
            // getResourceAsStream gives null for a missing resource rather than throwing, so it is
            // turned into an IOException to reach the same logging path.
            if (in == null) throw new IOException("missing " + path);
            src = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int sh = GL20.glCreateShader(type);
        GL20.glShaderSource(sh, src);
        GL20.glCompileShader(sh);
        if (GL20.glGetShaderi(sh, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(sh);
            // compile deletes its own failed shader; that handle never reaches load's vs or fs, so
            // it is not deleted twice.
            GL20.glDeleteShader(sh);
            throw new IOException("compile " + path + ": " + log);
        }
        return sh;
    }

    public void use() { GL20.glUseProgram(id); }

    /**
     * A name the program lacks or the linker dropped gets -1, which is cached too; GL ignores
     * uniform calls at location -1.
     */
    private int loc(String name) { return locations.computeIfAbsent(name, n -> GL20.glGetUniformLocation(id, n)); }

    public void setInt(String name, int v) { GL20.glUniform1i(loc(name), v); }
    public void setFloat(String name, float v) { GL20.glUniform1f(loc(name), v); }
    public void setVec3(String name, float x, float y, float z) { GL20.glUniform3f(loc(name), x, y, z); }

    public void setMatrix3(String name, Matrix3f m) {
        try (MemoryStack st = MemoryStack.stackPush()) {
            FloatBuffer b = st.mallocFloat(9);
            // JOML writes column-major, matching transpose false.
            GL20.glUniformMatrix3fv(loc(name), false, m.get(b));
        }
    }

    public void setMatrix4(String name, Matrix4f m) {
        try (MemoryStack st = MemoryStack.stackPush()) {
            FloatBuffer b = st.mallocFloat(16);
            GL20.glUniformMatrix4fv(loc(name), false, m.get(b));
        }
    }

    public void destroy() { GL20.glDeleteProgram(id); }
}
