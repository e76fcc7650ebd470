package ignis.portals.render;

import ignis.portals.VotivePortalsMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_761;

/**
 * Совместимость с Iris: через reflection находит поля-носители пайплайна
 * ({@code LevelRenderer.pipeline} и {@code PipelineManager.pipeline}) и восстанавливает их после нашего рендера.
 */
public final class IrisCompat {
    private IrisCompat() {}

    private static final boolean IRIS =
            FabricLoader.getInstance().isModLoaded("iris");
    private static final Object NONE = new Object();

    private static boolean resolved = false;
    private static boolean has = false;

    // поле пайплайна в LevelRenderer
    private static Field lrPipelineField;
    // Iris: PipelineManager и его поле pipeline
    private static Method mGetPipelineManager;
    private static Field pmPipelineField;
    private static Object pmInstance;
    private static Object savedPm;
    private static boolean pmSwapped = false;

    /**
     * Runs only once, even on failure, so lookups are not retried every frame. The fields stay
     * null when Iris is absent or a lookup throws.
     */
    private static void resolve() {
        if (resolved) return;
        resolved = true;
        if (!IRIS) return;
        try {
            lrPipelineField = findPipelineField(class_761.class);

            // Iris: PipelineManager через Iris.getPipelineManager()
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            mGetPipelineManager = iris.getMethod("getPipelineManager");

            Class<?> pmC = Class.forName("net.irisshaders.iris.pipeline.PipelineManager");
            pmPipelineField = findPipelineField(pmC);
            has = (pmPipelineField != null);
            VotivePortalsMod.LOGGER.info("[iris] resolved: lrField={}, pmField={}",
                    lrPipelineField != null, pmPipelineField != null);
        } catch (Throwable t) {
            // Any failure is only logged. Callers still run, and the null-field checks in restore
            // make it a no-op.
            VotivePortalsMod.LOGGER.warn("[iris] resolve failed — без отключения: {}", t.toString());
        }
    }

    /** Поле-носитель пайплайна в классе: "pipeline" или первое поле с типом …worldrenderingpipeline. */
    private static Field findPipelineField(Class<?> c) {
        try {
            Field f = null;
            try { f = c.getDeclaredField("pipeline"); }
            catch (NoSuchFieldException e) {
                for (Field cand : c.getDeclaredFields()) {
                    // Fallback when no field is named "pipeline": the first declared field whose
                    // type name contains this text, compared case-insensitively.
                    if (cand.getType().getName().toLowerCase().contains("worldrenderingpipeline")) {
                        f = cand; break;
                    }
                }
            }
            if (f == null) return null;
            f.setAccessible(true);
            return f;
        } catch (Throwable e) { return null; }
    }

    /**
     * Возвращает опак для {@link #restore}. Пайплайн сейчас не сбрасывается ни в каком пути.
     */
    public static Object disable(class_761 wr) {
        if (!IRIS) return NONE;
        return NONE;
    }

    /** The name of the pipeline Iris uses now; "none" when Iris is absent or has none. */
    public static String currentPipelineName() {
        resolve();
        if (!has || mGetPipelineManager == null) return "none";
        try {
            Object pm = mGetPipelineManager.invoke(null);
            Object pipeline = pm == null ? null : pmPipelineField.get(pm);
            return pipeline == null ? "none" : pipeline.getClass().getSimpleName();
        } catch (Throwable t) {
            return "none";
        }
    }

    /** Восстановить Iris-пайплайн (вызывать ПОСЛЕ нашего рендера). */
    public static void restore(class_761 wr, Object savedLr) {
        if (!IRIS) return;
        try {
            // failsafe: снимаем возможный сброс pipeline во время кадра
            if (pmSwapped && pmPipelineField != null && pmInstance != null) {
                pmPipelineField.set(pmInstance, savedPm);
                pmSwapped = false; savedPm = null; pmInstance = null;
            }
            // NONE means nothing was saved, and the field is left as it is.
            if (savedLr != NONE && lrPipelineField != null) lrPipelineField.set(wr, savedLr);
        } catch (Throwable t) {
            VotivePortalsMod.LOGGER.error("[iris] restore FAILED (кадр может уйти в ваниль): {}", t.toString());
        }
    }
}
