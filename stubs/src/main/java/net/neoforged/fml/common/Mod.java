// Stand-in for NeoForge FML's @Mod: marks the mod's main class, found by its mod id.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as in neoforge.mods.toml. */
    String value();

    /** The sides the class is loaded on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
