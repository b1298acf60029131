// Stand-in for Architectury's KeyMappingRegistry: registers a key mapping with the client.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
