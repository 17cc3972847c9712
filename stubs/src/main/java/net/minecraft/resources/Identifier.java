// Stand-in for Minecraft's Identifier: a namespaced id such as serverlistplus:wallpaper/0.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public Identifier {
        // This rejects an empty namespace or path, which Minecraft's character checks let through.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
