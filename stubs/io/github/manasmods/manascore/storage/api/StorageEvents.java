// Stand-in for ManasCore's StorageEvents: the host fires both when a server starts; world storages
// attach to levels, entity storages to players.
package io.github.manasmods.manascore.storage.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

public interface StorageEvents {
    Event<RegisterStorage> REGISTER_WORLD_STORAGE = EventFactory.createLoop(RegisterStorage.class);
    Event<RegisterStorage> REGISTER_ENTITY_STORAGE = EventFactory.createLoop(RegisterStorage.class);

    interface RegisterStorage {
        void register(StorageRegistry registry);
    }
}
