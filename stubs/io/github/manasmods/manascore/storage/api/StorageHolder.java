// Stand-in for ManasCore's StorageHolder: a level or entity carrying storages by key.
package io.github.manasmods.manascore.storage.api;

import java.util.Map;

public interface StorageHolder {
    /** The storages attached to this holder, by key. */
    Map<StorageKey<?>, Storage> manasCore$getStorages();

    /** Null when the key is unknown or the storage is not attached to this holder. */
    @SuppressWarnings("unchecked")
    default <T extends Storage> T manasCore$getStorage(StorageKey<T> key) {
        return key == null ? null : (T) manasCore$getStorages().get(key);
    }
}
