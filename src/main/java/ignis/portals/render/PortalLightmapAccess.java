/*
 * Implemented by MixinPortalLightmap to set its shadowed flag field_4135.
 */
package ignis.portals.render;

public interface PortalLightmapAccess {
    void votive$markDirty();
}
