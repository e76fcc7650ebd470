// Stand-in for Minecraft's RenderLayer (class_1921): a named set of phases started and ended around a draw.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 extends class_4668 {
    /**
     * Has no phases in this stub, unlike the game's solid layer, which sets shader, block-atlas
     * texture and lightmap state.
     */
    private static final class_1921 SOLID = new class_1921("solid", List.of());
    private static final class_1921 TRANSLUCENT = new class_1921("translucent", List.of(field_21364));
    private static final Map<class_2960, class_1921> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();

    private class_1921(String name, List<class_4668> phases) {
        super(name, () -> phases.forEach(class_4668::method_23516), () -> phases.forEach(class_4668::method_23518));
    }

    public static class_1921 method_23577() { return SOLID; }
    /** getEntityTranslucent: one layer per texture, the same instance each time. */
    public static class_1921 method_23580(class_2960 texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new class_1921("entity_translucent",
                List.of(new class_4683(t, false, false), field_21364, field_21383, field_21385, field_21344)));
    }
    public static class_1921 method_23583() { return TRANSLUCENT; }

    /** of(name, format, mode, size, crumbling, translucent, params). */
    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int size,
                                          boolean crumbling, boolean translucent, class_4688 params) {
        // Keeps only the name and the phases; format, draw mode, buffer size and both flags are
        // ignored, while the game's layer uses them to build and draw its buffer.
        return new class_1921(name, params.phases);
    }

    /** MultiPhaseParameters. */
    public static final class class_4688 {
        final List<class_4668> phases;

        private class_4688(List<class_4668> phases) { this.phases = phases; }

        public static class_4689 method_23598() { return new class_4689(); }

        /** Builder. */
        public static final class class_4689 {
            private final List<class_4668> phases = new ArrayList<>();

            private class_4689 add(class_4668 p) { phases.add(p); return this; }
            public class_4689 method_34578(class_4668.class_5942 program) { return add(program); }
            public class_4689 method_34577(class_4668.class_4683 texture) { return add(texture); }
            public class_4689 method_23615(class_4668.class_4685 transparency) { return add(transparency); }
            public class_4689 method_23608(class_4668.class_4676 lightmap) { return add(lightmap); }
            public class_4689 method_23611(class_4668.class_4679 overlay) { return add(overlay); }
            public class_4689 method_23603(class_4668.class_4671 cull) { return add(cull); }
            /**
             * affectsOutline is ignored here; in the game it decides whether the layer also gets
             * an outline layer.
             */
            public class_4688 method_23617(boolean affectsOutline) { return new class_4688(List.copyOf(phases)); }
        }
    }
}
