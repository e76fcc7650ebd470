// Stand-in for Minecraft's VertexConsumerProvider (class_4597): Immediate draws each layer it handed out, between the layer's start and end.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** immediate. */
    static class_4598 method_22991(class_9799 allocator) { return new class_4598(); }

    /** VertexConsumerProvider.Immediate. */
    class class_4598 implements class_4597 {
        private final Set<class_1921> pending = new LinkedHashSet<>();

        @Override public class_4588 getBuffer(class_1921 layer) {
            pending.add(layer);
            return new class_4588() {};
        }

        /** draw: each pending layer is set up and torn down. */
        public void method_22993() {
            for (class_1921 l : pending) { l.method_23516(); l.method_23518(); }
            pending.clear();
        }
    }
}
