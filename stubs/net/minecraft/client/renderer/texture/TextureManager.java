// Stand-in for Minecraft's TextureManager: one texture object per location, holding no pixels.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        // Creates an empty texture; Minecraft would load the image.
        return textures.computeIfAbsent(location, l -> new AbstractTexture() {
        });
    }
}
