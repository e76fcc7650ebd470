// Stand-in for Fabric API's WorldRenderEvents: the events this mod listens to, fired by the stand-in world renderer in the game's order.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<Start> START = new Event<>(ls -> c -> ls.forEach(l -> l.onStart(c)));
    public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(ls -> c -> ls.forEach(l -> l.beforeEntities(c)));
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(ls -> c -> ls.forEach(l -> l.afterEntities(c)));
    public static final Event<Last> LAST = new Event<>(ls -> c -> ls.forEach(l -> l.onLast(c)));

    @FunctionalInterface public interface Start { void onStart(WorldRenderContext context); }
    @FunctionalInterface public interface BeforeEntities { void beforeEntities(WorldRenderContext context); }
    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
    @FunctionalInterface public interface Last { void onLast(WorldRenderContext context); }
}
