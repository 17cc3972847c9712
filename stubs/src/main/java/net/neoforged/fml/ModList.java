// Stand-in for NeoForge FML's ModList: which mod ids are loaded.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static volatile ModList instance = new ModList(Set.of());

    private final Set<String> ids;

    private ModList(Set<String> ids) {
        this.ids = Set.copyOf(ids);
    }

    public static ModList get() {
        return instance;
    }

    /** Stand-in only: set by the stand-in loader start. */
    public static void setup(Set<String> ids) {
        instance = new ModList(ids);
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
