// Stand-in for Minecraft's VertexFormat (class_293): its element names.
package net.minecraft;

import java.util.List;

public class class_293 {
    public final List<String> elementNames;

    public class_293(List<String> elementNames) { this.elementNames = elementNames; }

    /** VertexFormat.DrawMode. */
    public enum class_5596 { field_27377, field_27378, field_27379, field_27380, field_27381, field_27382 }
}
