/*
 * Owns one off-screen framebuffer for the portal's live view, recreated only when the requested
 * size changes.
 */
package ignis.portals.render;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_6367;

/** Off-screen фреймбуфер живого вида портала. */
public final class RealViewFbo {
    private class_6367 fb;        // с глубиной; пригоден и как рендер-таргет, и как текстура
    private int w = 0, h = 0;

    public void ensure(int width, int height){
        // Same size reuses the existing buffer; any change, e.g. 1920x1080 to 1280x720, releases
        // the old one first.
        if(fb != null && w == width && h == height) return;
        if(fb != null) fb.method_1238();
        fb = new class_6367(width, height, true, class_310.field_1703);
        w = width; h = height;
    }

    public class_276 fb(){ return fb; }
    /**
     * 0 means none exists.
     */
    public int texId(){ return (fb == null) ? 0 : fb.method_30277(); }

    public void destroy(){
        if(fb != null){ fb.method_1238(); fb = null; }
        w = 0; h = 0;
    }
}
