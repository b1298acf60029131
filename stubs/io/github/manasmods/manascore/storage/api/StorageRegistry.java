// Stand-in for ManasCore's storage registry: storage types by id, each with the holders it attaches
// to; it creates them on holders, saves them under "ManasCoreStorage" and loads them back.
package io.github.manasmods.manascore.storage.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class StorageRegistry {
    public static final String ID = "manascore_registry_storage_id";
    private final Map<ResourceLocation, Entry<?>> entries = new ConcurrentHashMap<>();

    private record Entry<T extends Storage>(StorageKey<T> key, Predicate<StorageHolder> attach, Function<StorageHolder, T> factory) {
    }

    public <T extends Storage> StorageKey<T> register(ResourceLocation id, Class<T> type, Predicate<StorageHolder> attach, Function<StorageHolder, T> factory) {
        StorageKey<T> key = new StorageKey<>(id);
        entries.put(id, new Entry<>(key, attach, factory));
        return key;
    }

    /** Creates each storage whose predicate accepts the holder, then loads what "ManasCoreStorage" saved. */
    public void attach(StorageHolder holder, CompoundTag saved) {
        for (Entry<?> entry : entries.values()) {
            if (!holder.manasCore$getStorages().containsKey(entry.key()) && entry.attach().test(holder)) {
                holder.manasCore$getStorages().put(entry.key(), entry.factory().apply(holder));
            }
        }
        ListTag list = saved.getCompound("ManasCoreStorage").getList("manascore_registry_storage", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Entry<?> entry = entries.get(ResourceLocation.parse(tag.getString(ID)));
            Storage storage = entry == null ? null : holder.manasCore$getStorages().get(entry.key());
            if (storage != null) storage.load(tag);
        }
    }

    /** Writes every storage of the holder into "ManasCoreStorage" of the given tag. */
    public static void save(StorageHolder holder, CompoundTag into) {
        ListTag list = new ListTag();
        holder.manasCore$getStorages().forEach((key, storage) -> {
            CompoundTag tag = new CompoundTag();
            storage.save(tag);
            tag.putString(ID, key.id().toString());
            list.add(tag);
            storage.clearDirty();
        });
        CompoundTag root = new CompoundTag();
        root.put("manascore_registry_storage", list);
        into.put("ManasCoreStorage", root);
    }
}
