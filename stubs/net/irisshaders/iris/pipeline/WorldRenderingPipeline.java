// Stand-in for Iris's WorldRenderingPipeline.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
