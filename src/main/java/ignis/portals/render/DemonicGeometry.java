package ignis.portals.render;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Shared cache of the demonic meshes (hell sky, lava floor, spikes, membrane, arch, cracks, seal)
 * and factory for dynamic vertex streams. One lazily created instance.
 */
public final class DemonicGeometry {

    /** Radius of the portal membrane. */
    public static final float PORTAL_R = 1.70f;

    // ---- VAO/VBO unit -------------------------------------------------
    public static final class Mesh {
        public final int vao, count;
        private final int vbo;
        Mesh(int vao, int vbo, int count) { this.vao = vao; this.vbo = vbo; this.count = count; }
        /** Draws as GL_TRIANGLES. */
        public void draw() { GL30.glBindVertexArray(vao); GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, count); GL30.glBindVertexArray(0); }
        /**
         * A zero handle is skipped, so deleting never passes the GL object name 0.
         */
        void destroy() { if (vbo != 0) GL15.glDeleteBuffers(vbo); if (vao != 0) GL30.glDeleteVertexArrays(vao); }
    }

    private static final double TAU = Math.PI * 2.0;

    // ---- single instance ------------------------------------------------
    private static DemonicGeometry INSTANCE;
    /**
     * Creation is lazy and unsynchronized, so call this only from the render thread. GL objects
     * are made later, in ensure().
     */
    public static DemonicGeometry get() { if (INSTANCE == null) INSTANCE = new DemonicGeometry(); return INSTANCE; }

    // ---- Unit meshes ----------------------------------------------
    public Mesh hellSky;     // sphere r=90, position only
    public Mesh hellFloor;   // 400×400 quad in the XZ plane
    public Mesh cone;        // unit cone with 5 flat-shaded sides
    public Mesh membrane;    // disk r=PORTAL_R in the XY plane
    public Mesh arch;        // thin torus in the XY plane
    public Mesh cracks;      // disk r=7 in the XZ plane
    public Mesh seal;        // 6×6 quad in the XZ plane

    private boolean init = false;

    // =====================================================================
    //  ensure()/destroy()
    // =====================================================================
    public void ensure() {
        // Meshes are built once, and destroy() clears this flag so a later call can rebuild them.
        if (init) return;
        hellSky   = sphere(90f, 32, 24);
        hellFloor = planeXZ(400f);
        cone      = coneUnit(5);
        membrane  = diskXY(PORTAL_R, 96);
        // The 1.75 torus radius sits just outside the 1.70 membrane radius, so the arch rings the
        // disk.
        arch      = torus(1.75f, 0.04f, 170, 14);
        cracks    = diskXZ(7f, 64);
        seal      = planeXZ(6f);
        init = true;
    }

    public void destroy() {
        // Any field that is still null is skipped, so destroy() is safe to call before ensure() or
        // twice in a row.
        for (Mesh m : new Mesh[] { hellSky, hellFloor, cone, membrane, arch, cracks, seal }) {
            if (m != null) m.destroy();
        }
        hellSky = hellFloor = cone = membrane = arch = cracks = seal = null;
        init = false;
    }

    // =====================================================================
    //  Primitive builders (interleaved layout as expected by the shaders)
    // =====================================================================
    /** Uploads interleaved {@code float[]} into a VAO with one attribute per entry of {@code attribSizes} (in floats). */
    private static Mesh upload(float[] verts, int... attribSizes) {
        // The stride is the sum of the attribute sizes in floats. Example: 3,3,2 gives 8 floats,
        // which is 32 bytes.
        int stride = 0; for (int s : attribSizes) stride += s;
        int vao = GL30.glGenVertexArrays(); GL30.glBindVertexArray(vao);
        int vbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, verts, GL15.GL_STATIC_DRAW);
        int off = 0;
        for (int i = 0; i < attribSizes.length; i++) {
            GL20.glEnableVertexAttribArray(i);
            // Attribute index i follows the order of attribSizes, so the shaders must declare
            // their inputs in that same order.
            GL20.glVertexAttribPointer(i, attribSizes[i], GL11.GL_FLOAT, false, stride * 4, (long) off * 4L);
            off += attribSizes[i];
        }
        // The VAO is unbound before the buffer. Unbinding ARRAY_BUFFER does not change the
        // attribute pointers already stored in the VAO.
        GL30.glBindVertexArray(0); GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // The vertex count is verts.length / stride. A length that is not a multiple of the stride
        // drops the leftover floats.
        return new Mesh(vao, vbo, verts.length / stride);
    }

    /** UV sphere of radius R: position only, meant to be seen from the inside. */
    private static Mesh sphere(float R, int st, int sl) {
        List<Float> v = new ArrayList<>();
        for (int j = 0; j < st; j++) {
            for (int i = 0; i < sl; i++) {
                float[] a = sp(R, st, sl, i, j), b = sp(R, st, sl, i + 1, j),
                        c = sp(R, st, sl, i + 1, j + 1), d = sp(R, st, sl, i, j + 1);
                // Each grid cell becomes two triangles (a,b,c) and (a,c,d). Example: 32×24 cells
                // give 4608 vertices.
                push(v, a); push(v, b); push(v, c); push(v, a); push(v, c); push(v, d);
            }
        }
        return upload(toArr(v), 3);
    }
    private static float[] sp(float R, int st, int sl, int i, int j) {
        // Here u is longitude over 0..2π and v is latitude over 0..π. Index i = sl repeats i = 0,
        // which closes the seam.
        double u = (double) i / sl * TAU, v = (double) j / st * Math.PI;
        float sx = (float) (Math.sin(v) * Math.cos(u)), sy = (float) Math.cos(v), sz = (float) (Math.sin(v) * Math.sin(u));
        return new float[] { sx * R, sy * R, sz * R };
    }

    /**
     * Torus in the XY plane centered at the origin: radius {@code R} (center → tube center)
     * and tube radius {@code tube}. Layout {@code pos3 nrm3 uv2}, uv = {@code (u, w)} in [0,1].
     */
    private static Mesh torus(float R, float tube, int MJ, int MN) {
        List<Float> v = new ArrayList<>();
        for (int i = 0; i < MJ; i++) for (int j = 0; j < MN; j++) {
            float u0 = (float) i / MJ, u1 = (float) (i + 1) / MJ;
            float w0 = (float) j / MN, w1 = (float) (j + 1) / MN;
            float[] a = tv(R, tube, u0, w0), b = tv(R, tube, u1, w0),
                    c = tv(R, tube, u1, w1), d = tv(R, tube, u0, w1);
            push(v, a); push(v, b); push(v, c); push(v, a); push(v, c); push(v, d);
        }
        return upload(toArr(v), 3, 3, 2);
    }
    /** Point + normal + UV of the torus at (u,w) ∈ [0,1]². */
    private static float[] tv(float R, float tube, float u, float w) {
        double A = u * TAU, B = w * TAU;
        float cm = (float) Math.cos(B), sm = (float) Math.sin(B);
        float ca = (float) Math.cos(A), sa = (float) Math.sin(A);
        // The normal is the tube direction (cm·ca, cm·sa, sm), and it is already unit length.
        return new float[] { (R + tube * cm) * ca, (R + tube * cm) * sa, tube * sm,
                             cm * ca, cm * sa, sm, u, w };
    }

    /** Unit cone (radius 1, height 1, apex at (0,1,0)) without base; pos+nrm+uv with flat normals. */
    private static Mesh coneUnit(int sides) {
        List<Float> v = new ArrayList<>();
        float[] apex = { 0, 1, 0 };
        for (int k = 0; k < sides; k++) {
            // b0 takes the larger angle, so (b0, b1, apex) winds counter-clockwise seen from
            // outside and the face normal (b1 - b0) × (apex - b0) points outward and up.
            double a0 = (double) (k + 1) / sides * TAU, a1 = (double) k / sides * TAU;
            float[] b0 = { (float) Math.cos(a0), 0, (float) Math.sin(a0) };
            float[] b1 = { (float) Math.cos(a1), 0, (float) Math.sin(a1) };
            float e1x = b1[0] - b0[0], e1y = b1[1] - b0[1], e1z = b1[2] - b0[2];
            float e2x = apex[0] - b0[0], e2y = apex[1] - b0[1], e2z = apex[2] - b0[2];
            float nx = e1y * e2z - e1z * e2y, ny = e1z * e2x - e1x * e2z, nz = e1x * e2y - e1y * e2x;
            // Guards against a zero-length normal if two base points coincide. With five sides
            // this cannot happen.
            float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz); if (l < 1e-6f) l = 1f; nx /= l; ny /= l; nz /= l;
            vert8(v, b0[0], b0[1], b0[2], nx, ny, nz, (float) (k + 1) / sides, 0f);
            vert8(v, b1[0], b1[1], b1[2], nx, ny, nz, (float) k / sides, 0f);
            // The apex u value is the middle of the face's base, (k + 0.5) / sides.
            vert8(v, apex[0], apex[1], apex[2], nx, ny, nz, (k + 0.5f) / sides, 1f);
        }
        return upload(toArr(v), 3, 3, 2);
    }

    /** Triangle-fan disk in the XY plane (z=0). position+uv. */
    private static Mesh diskXY(float R, int seg) {
        List<Float> v = new ArrayList<>();
        for (int i = 0; i < seg; i++) {
            double a0 = TAU * i / seg, a1 = TAU * (i + 1) / seg;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Each segment repeats the center vertex at uv (0.5, 0.5). Example: 96 segments give
            // 288 vertices.
            vert5(v, 0, 0, 0, 0.5f, 0.5f);
            // The uv coordinates map the unit circle into [0,1]², so the rim touches the edges of
            // the texture.
            vert5(v, c0 * R, s0 * R, 0, c0 * 0.5f + 0.5f, s0 * 0.5f + 0.5f);
            vert5(v, c1 * R, s1 * R, 0, c1 * 0.5f + 0.5f, s1 * 0.5f + 0.5f);
        }
        return upload(toArr(v), 3, 2);
    }

    /** Triangle-fan disk in the XZ plane (y=0). position+uv. */
    private static Mesh diskXZ(float R, int seg) {
        List<Float> v = new ArrayList<>();
        for (int i = 0; i < seg; i++) {
            double a0 = TAU * i / seg, a1 = TAU * (i + 1) / seg;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            vert5(v, 0, 0, 0, 0.5f, 0.5f);
            vert5(v, c0 * R, 0, s0 * R, c0 * 0.5f + 0.5f, s0 * 0.5f + 0.5f);
            vert5(v, c1 * R, 0, s1 * R, c1 * 0.5f + 0.5f, s1 * 0.5f + 0.5f);
        }
        return upload(toArr(v), 3, 2);
    }

    /** planeXZ(size): quad of side {@code S} in the XZ plane centered at the origin. position+uv. */
    private static Mesh planeXZ(float S) {
        float h = S / 2f;
        // These are two triangles of 5 floats each (pos3 + uv2), 6 vertices in all.
        float[] v = {
            -h, 0, -h,  0f, 0f,    h, 0, -h, 1f, 0f,    h, 0,  h, 1f, 1f,
            -h, 0, -h,  0f, 0f,    h, 0,  h, 1f, 1f,   -h, 0,  h, 0f, 1f,
        };
        return upload(v, 3, 2);
    }

    // ---------- helpers builders ----------
    private static void vert8(List<Float> v, float x, float y, float z, float nx, float ny, float nz, float u, float w) {
        v.add(x); v.add(y); v.add(z); v.add(nx); v.add(ny); v.add(nz); v.add(u); v.add(w);
    }
    private static void vert5(List<Float> v, float x, float y, float z, float u, float w) {
        v.add(x); v.add(y); v.add(z); v.add(u); v.add(w);
    }
    private static void push(List<Float> v, float[] a) { for (float f : a) v.add(f); }
    private static float[] toArr(List<Float> v) { float[] a = new float[v.size()]; for (int i = 0; i < a.length; i++) a[i] = v.get(i); return a; }

    // =====================================================================
    //  Streams — per-vertex pos3 + col4, refilled by the CPU
    // =====================================================================
    public static final class Stream {
        public final int vao, vbo; public final int n;
        /** Vertex data filled by the CPU before each upload. */
        public final float[] data; // n*7 (pos3 + col4)
        /**
         * The data array has exactly 7·n floats, which matches the buffer size allocated in
         * newStream.
         */
        Stream(int vao, int vbo, int n) { this.vao = vao; this.vbo = vbo; this.n = n; this.data = new float[n * 7]; }
        /**
         * This leaves the VAO and the buffer bound. The caller draws next and then unbinds them.
         */
        public void upload() {
            GL30.glBindVertexArray(vao); GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            // The whole array is written at offset 0. This relies on data matching the size given
            // to glBufferData.
            GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0L, data);
        }
        public void destroy() { if (vbo != 0) GL15.glDeleteBuffers(vbo); if (vao != 0) GL30.glDeleteVertexArrays(vao); }
    }

    /** Creates a stream of {@code n} vertices (pos3 + col4 = 7 floats each). */
    public static Stream newStream(int n) {
        int vao = GL30.glGenVertexArrays(); GL30.glBindVertexArray(vao);
        int vbo = GL15.glGenBuffers(); GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // Storage is allocated without data, and upload() fills it each frame.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (long) n * 7L * 4L, GL15.GL_STREAM_DRAW);
        // The stride is 28 bytes, which is 7 floats. Color starts at byte 12, right after the 3
        // position floats.
        GL20.glEnableVertexAttribArray(0); GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 28, 0L);   // pos
        GL20.glEnableVertexAttribArray(1); GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, 28, 12L);  // col
        GL30.glBindVertexArray(0); GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        return new Stream(vao, vbo, n);
    }
}
