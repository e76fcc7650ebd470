// Stand-in for Iris's Iris class: the current dimension and the pipeline manager.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;

public class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    public static PipelineManager getPipelineManager() { return PIPELINE_MANAGER; }

    /** The dimension of the world the client is in. */
    public static NamespacedId getCurrentDimension() {
        class_638 w = class_310.method_1551().field_1687;
        class_2960 id = w == null ? class_2960.method_60655("minecraft", "overworld") : w.method_27983().method_29177();
        return new NamespacedId(id.method_12836(), id.method_12832());
    }
}
