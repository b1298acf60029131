// Stand-in for ManasCore's StorageKey: names one registered storage type.
package io.github.manasmods.manascore.storage.api;

import net.minecraft.resources.ResourceLocation;

public record StorageKey<T extends Storage>(ResourceLocation id) {
}
