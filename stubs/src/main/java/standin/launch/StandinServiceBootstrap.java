// Stand-in launcher: names the stand-in Mixin service to the library.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getServiceClassName() {
        return StandinMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        // nothing to prepare
    }
}
