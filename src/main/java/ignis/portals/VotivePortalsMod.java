package ignis.portals;

import ignis.portals.net.PortalActionSender;
import ignis.portals.net.PortalPacketManager;
import ignis.portals.net.PortalsPayloads;
import ignis.portals.portal.PortalRegistry;
import ignis.portals.render.PortalRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point. It wires the registry, networking, rendering and the startup sync retry
 * loop.
 */
public final class VotivePortalsMod implements ClientModInitializer {
    /** Captured view and projection matrices, one per slot. */
    public static final org.joml.Matrix4f[] capturedView = new org.joml.Matrix4f[]{new org.joml.Matrix4f(), new org.joml.Matrix4f(), new org.joml.Matrix4f()};
    public static final org.joml.Matrix4f[] capturedProj = new org.joml.Matrix4f[]{new org.joml.Matrix4f(), new org.joml.Matrix4f(), new org.joml.Matrix4f()};

    public static final Logger LOGGER = LoggerFactory.getLogger("votiveportals");

    private static VotivePortalsMod INSTANCE;

    public static VotivePortalsMod getInstance() { return INSTANCE; }

    private PortalRegistry registry;
    private PortalPacketManager packets;
    private PortalRenderer renderer;

    /**
     * Sync is retried every 2 s but only within 20 s of joining, so at most about 10 extra
     * requests are sent.
     */
    private static final long SYNC_RETRY_MS = 2000L;
    private static final long SYNC_WINDOW_MS = 20000L;
    private long syncDeadlineMs = 0;
    private long lastSyncReqMs = 0;

    @Override
    public void onInitializeClient() {
        // Set first, because other code reaches the registry through getInstance().
        INSTANCE = this;
        PortalsPayloads.registerAll();

        this.registry = new PortalRegistry();
        // The packet manager and the renderer share this one registry, so clearing it on join or
        // disconnect affects both.
        this.packets = new PortalPacketManager(registry);
        this.packets.registerReceivers();

        this.renderer = new PortalRenderer(registry);
        this.renderer.register();

        // Emerge world-distortion core shader.
        net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback.EVENT.register(ctx -> {
            try {
                // A registration failure is only logged, so the client still starts. PROGRAM then
                // stays unset until a later successful load.
                ctx.register(
                        net.minecraft.class_2960.method_60655("votiveportals", "emerge"),
                        net.minecraft.class_290.field_1580,
                        p -> ignis.portals.emerge.EmergeRenderer.PROGRAM = p);
            } catch (Exception e) {
                LOGGER.error("[emerge] core shader register failed: {}", e.toString());
            }
        });
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.BEFORE_ENTITIES
                .register(ignis.portals.emerge.EmergeRenderer::onBeforeEntities);
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(ignis.portals.emerge.EmergeRenderer::onAfterEntities);

        // Track the sync window by wall clock. On join we open a 20s window;
        // once the server has answered it no longer matters. Retry sync
        // every 2s while the window lasts.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Reset the answered flag before requesting, so the tick retry loop starts again for
            // this connection.
            packets.resetSyncFlag();
            registry.clear();
            // World-bound caches must not survive a reconnect to a new server.
            ignis.portals.ghost.GhostChunkStore.get().clearAll();
            ignis.portals.ghost.GhostWorldManager.clearAll();
            ignis.portals.emerge.EmergeRenderer.reset();
            ignis.portals.crossing.CrossingManager.reset();
            // Setting lastSyncReqMs to the join time makes the first retry wait a full 2 s after
            // the immediate request.
            long now = System.currentTimeMillis();
            syncDeadlineMs = now + SYNC_WINDOW_MS;
            lastSyncReqMs = now;
            // One immediate request at join; the tick driver retries by wall
            // clock until the server answers or the window ends.
            PortalActionSender.requestSync();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Stop once the server has answered or while no player exists. After the deadline the
            // condition below is never true, so requests simply stop.
            if (client.field_1724 == null || packets.hasServerAnswered()) return;
            long now = System.currentTimeMillis();
            if (now < syncDeadlineMs && now - lastSyncReqMs >= SYNC_RETRY_MS) {
                lastSyncReqMs = now;
                PortalActionSender.requestSync();
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Run the cleanup on the client thread.
            net.minecraft.class_310.method_1551().execute(() -> {
                if (registry != null) registry.clear();
                if (renderer != null) renderer.destroy();
                // Drop cross-world caches: going to another world must never
                // inherit the previous one's chunks/portals.
                ignis.portals.ghost.GhostChunkStore.get().clearAll();
                ignis.portals.ghost.GhostWorldManager.clearAll();
                ignis.portals.emerge.EmergeRenderer.reset();
                ignis.portals.crossing.CrossingManager.reset();
            });
        });

        LOGGER.info("[portals] client initialized");
    }

    public PortalRegistry registry() { return registry; }
}
