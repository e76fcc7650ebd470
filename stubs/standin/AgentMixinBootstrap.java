// Stand-in for Fabric Loader's Mixin service bootstrap.
package standin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class AgentMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "standin"; }
    @Override public String getServiceClassName() { return AgentMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
