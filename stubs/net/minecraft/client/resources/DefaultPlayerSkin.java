// Stand-in for Minecraft's DefaultPlayerSkin: one of the built-in skins, picked by uuid.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        String name = NAMES[Math.floorMod(uuid.hashCode(), NAMES.length)];
        // Only wide skins here; Minecraft also picks slim ones.
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/" + name + ".png"));
    }
}
