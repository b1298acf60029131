// Stand-in for Minecraft's Entity: id, level, block position, team and ManasCore storages.
package net.minecraft.world.entity;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class Entity implements StorageHolder {
    private final Map<StorageKey<?>, Storage> storages = new LinkedHashMap<>();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private int blockX, blockZ;
    private String team;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getBlockX() {
        return blockX;
    }

    public int getBlockZ() {
        return blockZ;
    }

    /** Host: places the entity at a block position. */
    public void setPos(int x, int y, int z) {
        // The y coordinate is dropped here; Minecraft's Entity keeps all three.
        this.blockX = x;
        this.blockZ = z;
    }

    /** Host: puts the entity on a scoreboard team (null for none). */
    public void setTeam(String team) {
        this.team = team;
    }

    /** Entities on one scoreboard team are allies. */
    public boolean isAlliedTo(Entity other) {
        return team != null && team.equals(other.team);
    }

    public CommandSourceStack createCommandSourceStack() {
        // The source gets no entity, position or level here, unlike Minecraft's, which is built
        // from the entity.
        return new CommandSourceStack(getServer(), 0);
    }

    @Override
    public Map<StorageKey<?>, Storage> manasCore$getStorages() {
        return storages;
    }
}
