// Stand-in for Minecraft's TextureManager: textures registered by id, looked up by blit.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {

    private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    public TextureManager() {}

    /** Registers the texture under the id; a texture already there is closed and replaced. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** Closes and forgets the texture at the id, if any. */
    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The texture at the id, or null. */
    public AbstractTexture getTexture(Identifier id) {
        // This stub gives null for an unknown id, whereas Minecraft loads and registers a texture
        // from resources.
        return textures.get(id);
    }
}
