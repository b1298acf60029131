// Stand-in for ManasCore's Storage: data attached to a level or an entity, saved as NBT when dirty.
package io.github.manasmods.manascore.storage.api;

import net.minecraft.nbt.CompoundTag;

public abstract class Storage {
    private boolean dirty;

    protected Storage(StorageHolder holder) {
    }

    public abstract void save(CompoundTag tag);

    public abstract void load(CompoundTag tag);

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Host: the storage has been written. */
    public void clearDirty() {
        dirty = false;
    }
}
