// Stand-in for Fabric Loader's FabricLoader: answers isModLoaded from the mods the host was started with.
package net.fabricmc.loader.api;

import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The mod itself; "iris" and "sodium" only with -Dstandin.mods=iris,sodium. */
    public boolean isModLoaded(String id) {
        return id.equals("votiveportals") || Set.of(System.getProperty("standin.mods", "").split(",")).contains(id);
    }
}
