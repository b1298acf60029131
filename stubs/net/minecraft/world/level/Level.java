// Stand-in for Minecraft's Level: a dimension with its side, server, game time and ManasCore storages.
package net.minecraft.world.level;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public class Level implements StorageHolder {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final Map<StorageKey<?>, Storage> storages = new LinkedHashMap<>();
    /**
     * Nothing here advances it; Minecraft's level counts it up each tick.
     */
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide, MinecraftServer server) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.server = server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public Map<StorageKey<?>, Storage> manasCore$getStorages() {
        return storages;
    }
}
