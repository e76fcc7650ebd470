// Stand-in for Minecraft's VertexFormats (class_290): only the entity format.
package net.minecraft;

import java.util.List;

public final class class_290 {
    private class_290() {}

    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL. */
    public static final class_293 field_1580 = new class_293(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
}
