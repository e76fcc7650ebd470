// Stand-in for Sodium's Viewport: the frustum's camera position.
package net.caffeinemc.mods.sodium.client.render.viewport;

public record Viewport(double x, double y, double z) {}
