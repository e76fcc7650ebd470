// Stand-in for Minecraft's RenderPhase (class_4668): each phase is a named begin and end action.
package net.minecraft;

import java.util.function.Supplier;

import org.lwjgl.opengl.GL11;

public abstract class class_4668 {
    private final Runnable begin, end;

    protected class_4668(String name, Runnable begin, Runnable end) { this.begin = begin; this.end = end; }

    /** startDrawing, endDrawing. */
    public void method_23516() { begin.run(); }
    public void method_23518() { end.run(); }

    /** TRANSLUCENT_TRANSPARENCY. */
    public static final class_4685 field_21364 = new class_4685("translucent_transparency",
            () -> { GL11.glEnable(GL11.GL_BLEND); GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); },
            () -> GL11.glDisable(GL11.GL_BLEND));
    /** ENABLE_LIGHTMAP, ENABLE_OVERLAY_COLOR, DISABLE_CULLING. */
    public static final class_4676 field_21383 = new class_4676(true);
    public static final class_4679 field_21385 = new class_4679(true);
    public static final class_4671 field_21344 = new class_4671(false);

    public static class class_4685 extends class_4668 {
        public class_4685(String name, Runnable begin, Runnable end) { super(name, begin, end); }
    }

    public static class class_4676 extends class_4668 {
        /**
         * A no-op that ignores the flag; Minecraft's lightmap phase turns the lightmap texture on
         * and off.
         */
        public class_4676(boolean lightmap) { super("lightmap", () -> {}, () -> {}); }
    }

    public static class class_4679 extends class_4668 {
        public class_4679(boolean overlay) { super("overlay", () -> {}, () -> {}); }
    }

    public static class class_4671 extends class_4668 {
        public class_4671(boolean cull) {
            super("cull", () -> { if (!cull) GL11.glDisable(GL11.GL_CULL_FACE); }, () -> GL11.glEnable(GL11.GL_CULL_FACE));
        }
    }

    /** ShaderProgram phase: binds the supplied program. */
    public static class class_5942 extends class_4668 {
        public class_5942(Supplier<class_5944> supplier) {
            super("shader", () -> { class_5944 p = supplier.get(); if (p != null) p.method_34586(); },
                    () -> { class_5944 p = supplier.get(); if (p != null) p.method_34585(); });
        }
    }

    /** Texture phase. */
    public static class class_4683 extends class_4668 {
        public final class_2960 id;

        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            // Binds nothing and ignores blur and mipmap; Minecraft's texture phase binds this
            // texture with those settings.
            super("texture", () -> {}, () -> {});
            this.id = id;
        }
    }
}
