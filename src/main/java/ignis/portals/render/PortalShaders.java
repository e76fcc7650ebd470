/*
 * Loads fourteen GLSL programs once and caches them as a process-wide singleton that callers fetch
 * through getOrCreate. Loading is all-or-nothing: if any program comes back null, the ones already
 * built are destroyed and null is returned, leaving the cache empty so a later call tries again.
 * destroy frees every program and clears the cache, so the next getOrCreate reloads them all.
 */
package ignis.portals.render;

import ignis.portals.VotivePortalsMod;

/** Кэш 14 GLSL-программ. */
public final class PortalShaders {
    /**
     * Null until a full load succeeds, and again after destroy.
     */
    private static PortalShaders INSTANCE;

    public final ShaderProgram hellSky, hellLava, hellSpike, membrane, arch, shard,
            crack, seal, rune, spark, blit, membraneReal, vortexEdge, realViewFull;

    /**
     * Indices here must match the order of the array built in getOrCreate; e.g. index 10 is the
     * program from blit.vsh and blit.fsh.
     */
    private PortalShaders(ShaderProgram[] s){
        hellSky=s[0]; hellLava=s[1]; hellSpike=s[2]; membrane=s[3]; arch=s[4]; shard=s[5];
        crack=s[6]; seal=s[7]; rune=s[8]; spark=s[9]; blit=s[10]; membraneReal=s[11];
        vortexEdge=s[12]; realViewFull=s[13];
    }

    private static final String DIR = "assets/votiveportals/shaders/";

    public static PortalShaders getOrCreate(){
        if(INSTANCE!=null) return INSTANCE;
        // Several programs share a vertex shader but differ in the attribute names passed after
        // the two paths, e.g. the pnu.vsh programs bind three attributes and the pu_world.vsh ones
        // two.
        ShaderProgram[] s = new ShaderProgram[]{
                ShaderProgram.load(DIR+"hell_sky.vsh", DIR+"hell_sky.fsh", "in_pos"),
                ShaderProgram.load(DIR+"pu_world.vsh", DIR+"hell_lava.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"pnu.vsh", DIR+"hell_spike.fsh", "in_pos", "in_normal", "in_uv"),
                ShaderProgram.load(DIR+"mem.vsh", DIR+"membrane.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"pnu.vsh", DIR+"arch.fsh", "in_pos", "in_normal", "in_uv"),
                ShaderProgram.load(DIR+"pnu.vsh", DIR+"shard.fsh", "in_pos", "in_normal", "in_uv"),
                ShaderProgram.load(DIR+"pu_world.vsh", DIR+"crack.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"mem.vsh", DIR+"seal.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"mem.vsh", DIR+"rune.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"spark.vsh", DIR+"spark.fsh", "in_pos", "in_color"),
                ShaderProgram.load(DIR+"blit.vsh", DIR+"blit.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"mem.vsh", DIR+"membrane_real.fsh", "in_pos", "in_uv"),
                ShaderProgram.load(DIR+"fullscreen.vsh", DIR+"vortex_edge.fsh", "in_vertex"),
                ShaderProgram.load(DIR+"fullscreen.vsh", DIR+"realview_full.fsh", "in_vertex"),
        };
        for(int i=0;i<s.length;i++) if(s[i]==null){
            VotivePortalsMod.LOGGER.error("[portals] shader load failed at index {}", i);
            for(ShaderProgram x : s) if(x!=null) x.destroy();
            return null;
        }
        // Only reached when all fourteen loaded.
        INSTANCE = new PortalShaders(s);
        return INSTANCE;
    }

    public static void destroy(){
        if(INSTANCE==null) return;
        for(ShaderProgram x : new ShaderProgram[]{INSTANCE.hellSky, INSTANCE.hellLava, INSTANCE.hellSpike,
                INSTANCE.membrane, INSTANCE.arch, INSTANCE.shard, INSTANCE.crack, INSTANCE.seal, INSTANCE.rune,
                INSTANCE.spark, INSTANCE.blit, INSTANCE.membraneReal, INSTANCE.vortexEdge, INSTANCE.realViewFull})
            if(x!=null) x.destroy();
        INSTANCE = null;
    }
}
