package me.bellalio.serverlistplus.compat;

import net.minecraft.resources.Identifier;

/**
 * Factory for mod {@link Identifier}s.
 *
 * <p>Centralising the call keeps the identifier API from leaking across the codebase.</p>
 */
public final class Ids {

    private Ids() {}

    /**
     * Creates an identifier under the {@code serverlistplus} namespace.
     *
     * @param path resource path within the mod's namespace
     * @return the namespaced identifier
     */
    public static Identifier of(String path) {
        // Every identifier created here shares the serverlistplus namespace; callers pass only the
        // path.
        return Identifier.fromNamespaceAndPath("serverlistplus", path);
    }
}
