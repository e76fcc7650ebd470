// Stand-in for Minecraft's VertexConsumerProvider (class_4597): Immediate hands out one buffer per layer and draws each, between the layer's start and end.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** immediate. */
    static class_4598 method_22991(class_9799 allocator) { return new class_4598(); }

    /** VertexConsumerProvider.Immediate. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_4588> pending = new LinkedHashMap<>();

        @Override public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new class_4588() {});
        }

        /** draw: each pending layer is set up and torn down. */
        public void method_22993() {
            for (class_1921 l : pending.keySet()) { l.method_23516(); l.method_23518(); }
            pending.clear();
        }
    }
}
