// Stand-in for Iris's PipelineManager: its pipeline field holds a pipeline.
package net.irisshaders.iris.pipeline;

public class PipelineManager {
    private WorldRenderingPipeline pipeline = new VanillaRenderingPipeline();

    /**
     * Never null here, unlike Iris, whose pipeline is null until one is prepared.
     */
    public WorldRenderingPipeline getPipelineNullable() { return pipeline; }
}
