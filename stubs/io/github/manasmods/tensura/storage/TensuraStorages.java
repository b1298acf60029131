// Stand-in for Tensura's TensuraStorages: the existence storage every player carries, saved in the
// player's file with "alignment", "trueDemonLord" and "trueHero".
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TensuraStorages {
    private static StorageKey<ExistenceStorage> existenceKey;
    private static boolean initialized;

    /** Host: the Tensura mod starting; registers the existence storage for players. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        StorageEvents.REGISTER_ENTITY_STORAGE.register(registry -> existenceKey = registry.register(
                ResourceLocation.fromNamespaceAndPath("tensura", "existence"), ExistenceStorage.class,
                holder -> holder instanceof Player, ExistenceStorage::new));
    }

    public static IExistence getExistenceFrom(Entity entity) {
        return entity.manasCore$getStorage(existenceKey);
    }

    public static class ExistenceStorage extends Storage implements IExistence {
        private Alignment alignment = Alignment.DEFAULT;
        private boolean trueDemonLord;
        private boolean trueHero;

        ExistenceStorage(StorageHolder holder) {
            super(holder);
        }

        @Override
        public void save(CompoundTag tag) {
            tag.putString("alignment", alignment.name());
            tag.putBoolean("trueDemonLord", trueDemonLord);
            tag.putBoolean("trueHero", trueHero);
        }

        @Override
        public void load(CompoundTag tag) {
            alignment = tag.contains("alignment") ? Alignment.valueOf(tag.getString("alignment")) : Alignment.DEFAULT;
            trueDemonLord = tag.getBoolean("trueDemonLord");
            trueHero = tag.getBoolean("trueHero");
        }

        @Override
        public Alignment getAlignment() {
            return alignment;
        }

        @Override
        public void setAlignment(Alignment alignment) {
            this.alignment = alignment;
            markDirty();
        }

        @Override
        public boolean isTrueDemonLord() {
            return trueDemonLord;
        }

        @Override
        public void setTrueDemonLord(boolean trueDemonLord) {
            this.trueDemonLord = trueDemonLord;
            markDirty();
        }

        @Override
        public boolean isTrueHero() {
            return trueHero;
        }

        @Override
        public void setTrueHero(boolean trueHero) {
            this.trueHero = trueHero;
            markDirty();
        }
    }
}
