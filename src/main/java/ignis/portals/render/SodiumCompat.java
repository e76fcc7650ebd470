/*
 * Drives Sodium's terrain renderer for a portal camera entirely through reflection. resolve looks
 * up the handles once and sets ok only when every required one is found; each public method
 * returns early while ok is false. prepare builds the visible terrain for a camera, and
 * renderTerrain repeats that build itself before drawing the solid and translucent layers, so it
 * does not need a prior prepare. markDirty and finish flag the section graph for rebuilding;
 * finish and visibleChunks never call resolve, so they do nothing useful until another method has
 * resolved.
 */
package ignis.portals.render;

import ignis.portals.VotivePortalsMod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4604;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Построение и отрисовка рельефа Sodium для прохода портала через reflection. */
public final class SodiumCompat {
    private SodiumCompat(){}

    private static final boolean SODIUM =
            FabricLoader.getInstance().isModLoaded("sodium");

    /**
     * Set on the first resolve whether or not the lookups succeed, so a failed lookup is not
     * retried for the rest of the session.
     */
    private static boolean resolved = false;
    /**
     * True only when every required handle resolved; a failure partway leaves earlier handles set
     * but this false.
     */
    private static boolean ok = false;

    private static Method mInstanceNullable;       // SodiumWorldRenderer.instanceNullable()
    private static Field  fRenderSectionManager;   // SodiumWorldRenderer.renderSectionManager
    private static Method mMarkGraphDirty;         // RenderSectionManager.markGraphDirty()
    private static Method mSetupTerrain;           // setupTerrain(Camera, Viewport, boolean, boolean)
    private static Method mCreateViewport;         // class_4604.sodium$createViewport()
    private static Method mEnterManaged;           // RenderDevice.enterManagedCode()
    private static Method mExitManaged;            // RenderDevice.exitManagedCode()
    private static Method mVisibleChunks;          // SWR.getVisibleChunkCount()
    private static Method mDrawChunkLayer;
    private static Constructor<?> cChunkRenderMatrices;

    /**
     * Any lookup failure is caught as a Throwable, logged as a warning, and leaves ok false.
     */
    private static void resolve(){
        if(resolved) return;
        resolved = true;
        // Without Sodium the handles stay null and ok stays false.
        if(!SODIUM){
            VotivePortalsMod.LOGGER.info("[sodium] not loaded — рельеф во 2-м проходе не строится");
            return;
        }
        try {
            Class<?> swrC = Class.forName("net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer");
            mInstanceNullable = findMethod(swrC, "instanceNullable");
            fRenderSectionManager = findField(swrC, "renderSectionManager");

            Class<?> rsmC = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager");
            mMarkGraphDirty = findMethod(rsmC, "markGraphDirty");

            Class<?> viewportC = Class.forName("net.caffeinemc.mods.sodium.client.render.viewport.Viewport");
            // setupTerrain(Camera, Viewport, boolean, boolean)
            mSetupTerrain = findMethod(swrC, "setupTerrain", class_4184.class, viewportC,
                    boolean.class, boolean.class);

            // метод, добавленный Sodium в class_4604
            mCreateViewport = findMethod(class_4604.class, "sodium$createViewport");

            // статические enterManagedCode()/exitManagedCode() RenderDevice
            Class<?> dev = Class.forName("net.caffeinemc.mods.sodium.client.gl.device.RenderDevice");
            // Both are static, so they are invoked with a null receiver.
            mEnterManaged = findMethod(dev, "enterManagedCode");
            mExitManaged  = findMethod(dev, "exitManagedCode");

            // необязателен: только для диагностики
            try { mVisibleChunks = findMethod(swrC, "getVisibleChunkCount"); } catch(Throwable ig){ mVisibleChunks = null; }

            Class<?> crmC = Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices");
            // Matrix4f implements Matrix4fc, so the joml matrices are passed straight to this
            // constructor.
            cChunkRenderMatrices = crmC.getConstructor(Matrix4fc.class, Matrix4fc.class);
            mDrawChunkLayer = findMethod(swrC, "drawChunkLayer", class_1921.class, crmC,
                    double.class, double.class, double.class);

            ok = true;
            VotivePortalsMod.LOGGER.info("[sodium] explicit terrain build ready (setupTerrain + createViewport)");
        } catch(Throwable t){
            VotivePortalsMod.LOGGER.warn("[sodium] resolve failed — без рельефа: {}", t.toString());
        }
    }

    /**
     * Явная сборка рельефа Sodium для камеры портала через {@code setupTerrain}.
     * Возвращает true при успехе, false — если Sodium недоступен или произошла ошибка.
     */
    public static boolean prepare(class_4184 camera, Matrix4f view,
                                  Matrix4f proj){
        resolve();
        if(!ok) return false;
        try {
            // A null renderer instance or section manager ends the call with false, not an
            // exception.
            Object swr = mInstanceNullable.invoke(null);
            if(swr == null) return false;
            Object rsm = fRenderSectionManager.get(swr);
            if(rsm == null) return false;
            // frustum по позиции камеры и переданным матрицам
            class_243 pos = camera.method_19326();
            // A fresh frustum is built from the given view and projection matrices on each call
            // and positioned at the camera; sodium$createViewport then converts it.
            class_4604 frustum = new class_4604(view, proj);
            frustum.method_23088(pos.field_1352, pos.field_1351, pos.field_1350);
            Object viewport = mCreateViewport.invoke(frustum);
            mMarkGraphDirty.invoke(rsm);
            // Exit sits in finally so the managed section is closed even when setupTerrain throws;
            // if entering itself throws, no exit call is made.
            mEnterManaged.invoke(null);
            try {
                mSetupTerrain.invoke(swr, camera, viewport, Boolean.FALSE, Boolean.TRUE);
            } finally { mExitManaged.invoke(null); }
            return true;
        } catch(Throwable t){
            // Reflection wraps exceptions in InvocationTargetException, possibly several deep; the
            // loop unwraps to the innermost cause, e.g. a wrapper around a wrapper around an
            // IllegalStateException logs the IllegalStateException, and the trailing argument adds
            // its stack trace.
            Throwable c = t;
            while(c instanceof InvocationTargetException && c.getCause() != null) c = c.getCause();
            VotivePortalsMod.LOGGER.warn("[sodium] prepare failed: {}", c.toString(), c);
            return false;
        }
    }

    /** Нарисовать рельеф в привязанный таргет. Возвращает true, если отрисовал. */
    public static boolean renderTerrain(class_4184 camera, double camX, double camY, double camZ,
                                        Matrix4f view, Matrix4f proj){
        resolve();
        if(!ok || cChunkRenderMatrices == null || mDrawChunkLayer == null) return false;
        try {
            Object swr = mInstanceNullable.invoke(null);
            if(swr == null) return false;
            Object rsm = fRenderSectionManager.get(swr);
            if(rsm == null) return false;

            // (1) Построить рельеф для этой камеры
            class_4604 frustum = new class_4604(view, proj);
            // The frustum is placed at the explicit coordinates passed in, not at the camera
            // object's own position as in prepare.
            frustum.method_23088(camX, camY, camZ);
            Object viewport = mCreateViewport.invoke(frustum);
            mMarkGraphDirty.invoke(rsm);
            mEnterManaged.invoke(null);
            try {
                mSetupTerrain.invoke(swr, camera, viewport, Boolean.FALSE, Boolean.TRUE);
            } finally { mExitManaged.invoke(null); }
            // Logs at info level on every call when the optional count method exists.
            if(mVisibleChunks != null){
                try { VotivePortalsMod.LOGGER.info("[sodium] renderTerrain: visibleChunks={}", mVisibleChunks.invoke(swr)); }
                catch(Throwable ig){}
            }

            // (2) Матрицы для отрисовки
            Object matrices = cChunkRenderMatrices.newInstance(proj, view);   // (projection, model)

            // (3) Рисуем непрозрачный и полупрозрачный слои
            drawLayer(swr, class_1921.method_23577(), matrices, camX, camY, camZ);  // solid
            // Solid first, then translucent; each layer gets its own setup, managed section and
            // teardown in drawLayer.
            drawLayer(swr, class_1921.method_23583(), matrices, camX, camY, camZ);  // translucent
            return true;
        } catch(Throwable t){
            // Same unwrapping as in prepare.
            Throwable c = t;
            while(c instanceof InvocationTargetException && c.getCause() != null) c = c.getCause();
            VotivePortalsMod.LOGGER.warn("[sodium] renderTerrain failed: {}", c.toString(), c);
            return false;
        }
    }

    /** Один слой: начало слоя → drawChunkLayer в managed-режиме → конец слоя. */
    private static void drawLayer(Object swr, class_1921 layer, Object matrices, double x, double y, double z) throws Exception {
        // Layer setup and teardown surround the draw. Teardown runs in the finally block, so it
        // also runs when the draw throws.
        layer.method_23516();
        mEnterManaged.invoke(null);
        try { mDrawChunkLayer.invoke(swr, layer, matrices, x, y, z); }
        finally { mExitManaged.invoke(null); layer.method_23518(); }
    }

    /**
     * @return visibleChunks из SWR: -1 Sodium не готов или нет SWR, -2 метод не разрешён,
     *         -3 ошибка вызова, иначе реальное число. Диагностика пустых билдов.
     */
    public static int visibleChunks(){
        // Does not call resolve, so before any other method has run this returns -1 even with
        // Sodium loaded.
        if(!ok) return -1;
        if(mVisibleChunks == null) return -2;
        try {
            Object swr = mInstanceNullable.invoke(null);
            if(swr == null) return -1;
            // Relies on the reflected call returning a boxed Integer; any other result type ends
            // in the catch and gives -3.
            return (int) mVisibleChunks.invoke(swr);
        } catch(Throwable t){ return -3; }
    }

    /** Пометить граф секций Sodium как требующий пересчёта. */
    public static void markDirty(){
        resolve();
        if(!ok) return;
        try {
            Object swr = mInstanceNullable.invoke(null);
            if(swr == null) return;
            Object rsm = fRenderSectionManager.get(swr);
            if(rsm != null) mMarkGraphDirty.invoke(rsm);
        } catch(Throwable t){
            VotivePortalsMod.LOGGER.warn("[sodium] markDirty failed: {}", t.toString());
        }
    }

    /** Пометить граф секций как требующий пересчёта после прохода портала (без resolve()). */
    public static void finish(){
        if(!ok) return;
        try {
            Object swr = mInstanceNullable.invoke(null);
            if(swr == null) return;
            Object rsm = fRenderSectionManager.get(swr);
            if(rsm != null) mMarkGraphDirty.invoke(rsm);
        } catch(Throwable t){
            VotivePortalsMod.LOGGER.warn("[sodium] finish failed: {}", t.toString());
        }
    }

    /** поиск поля по имени вверх по иерархии классов. */
    private static Field findField(Class<?> c, String name)
            throws NoSuchFieldException {
        // Walks from the given class up through its superclasses, so private fields declared in a
        // parent are found; the first match by name wins.
        Class<?> k = c;
        while(k != null){
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch(NoSuchFieldException e){ k = k.getSuperclass(); }
        }
        throw new NoSuchFieldException(name + " in " + c.getName());
    }

    /** поиск метода по имени+типам вверх по иерархии классов. */
    private static Method findMethod(Class<?> c, String name, Class<?>... params)
            throws NoSuchMethodException {
        // Parameter types must match exactly; declared methods of the class and its superclasses
        // are tried first, nearest class first.
        Class<?> k = c;
        while(k != null){
            try {
                Method m = k.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch(NoSuchMethodException e){ k = k.getSuperclass(); }
        }
        // публичные методы, в том числе из интерфейсов
        try {
            // Fallback for public methods the superclass walk cannot see, such as ones inherited
            // from interfaces; on failure the message names the starting class.
            Method m = c.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch(NoSuchMethodException e){ throw new NoSuchMethodException(name + " in " + c.getName()); }
    }
}
