// Stand-in for Fabric Loader's Mixin bootstrap: a Java agent that weaves the mod's mixins for real through the Mixin library.
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Agent {
    private Agent() {}

    private static final String[] LEFT_ALONE = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/lwjgl/", "org/joml/", "org/slf4j/", "org/junit/", "org/opentest4j/",
            "org/apache/", "standin/Agent", "ignis/portals/mixin/", "net/caffeinemc/mods/sodium/mixin/", "net/fabricmc/loader/"};

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Only the one fabric.mod.json on the class path is read, and each mixins entry must be a
        // plain string; Fabric Loader gathers configs from every mod and also accepts entries with
        // a config and an environment.
        for (JsonElement e : modJson().getAsJsonArray("mixins")) Mixins.addConfiguration(e.getAsString());
        // The Sodium stand-in adds its members to game classes with mixins of its own, as Sodium does.
        if (FabricLoader.getInstance().isModLoaded("sodium")) Mixins.addConfiguration("standin-sodium.mixins.json");
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (name == null || loader == null) return null;
                for (String p : LEFT_ALONE) if (name.startsWith(p)) return null;
                return AgentMixinService.transformer().transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            }
        });
    }

    /** The mod's fabric.mod.json from the class path. */
    public static JsonObject modJson() throws Exception {
        try (Reader r = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }
}
