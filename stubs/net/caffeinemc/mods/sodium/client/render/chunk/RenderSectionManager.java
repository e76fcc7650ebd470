// Stand-in for Sodium's RenderSectionManager: a graph that can be marked dirty.
package net.caffeinemc.mods.sodium.client.render.chunk;

public class RenderSectionManager {
    public boolean graphDirty = true;

    public void markGraphDirty() { graphDirty = true; }
}
