// Stand-in for Iris's VanillaRenderingPipeline: the pipeline used with no shader pack.
package net.irisshaders.iris.pipeline;

public class VanillaRenderingPipeline implements WorldRenderingPipeline {
}
