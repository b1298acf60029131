// Stand-in for Minecraft's server over a world folder: an overworld and a nether, players joining
// and leaving, ticks, a task queue, commands that are only printed, and saving of the ManasCore
// storages of each level and of each player's file (playerdata/<uuid>.dat).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageRegistry;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final StorageRegistry worldStorages = new StorageRegistry();
    private final StorageRegistry entityStorages = new StorageRegistry();

    /** Host: a server on this world folder; start() loads it. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    /** Host: registers the storages, creates the levels and loads what they saved. */
    public void start() {
        TensuraStorages.init();
        StorageEvents.REGISTER_WORLD_STORAGE.invoker().register(worldStorages);
        StorageEvents.REGISTER_ENTITY_STORAGE.invoker().register(entityStorages);
        for (ResourceKey<Level> dimension : new ResourceKey[]{Level.OVERWORLD, Level.NETHER}) {
            ServerLevel level = new ServerLevel(this, dimension);
            levels.put(dimension, level);
            worldStorages.attach(level, read(levelFile(level)));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4);
    }

    /** Runs the task on the server thread, at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: a player logs in, its saved file read back and its state set up (race, alignment, stats) before it is announced. */
    public ServerPlayer join(GameProfile profile, Consumer<ServerPlayer> setup) {
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        CompoundTag saved = read(playerFile(player));
        ListTag attributes = saved.getList("attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < attributes.size(); i++) {
            CompoundTag entry = attributes.getCompound(i);
            player.getAttribute(new Attribute(entry.getString("id"))).load(entry.getDouble("base"));
        }
        entityStorages.attach(player, saved);
        setup.accept(player);
        profileCache.add(profile);
        playerList.getPlayers().add(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return player;
    }

    /** Host: a player logs out; its file is saved. */
    public void leave(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        savePlayer(player);
        playerList.getPlayers().remove(player);
    }

    /** Host: one game tick: game time, queued tasks, then the player and level tick events. */
    public void tick() {
        levels.values().forEach(level -> level.setGameTime(level.getGameTime() + 1));
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tickEffects();
            TickEvent.PLAYER_POST.invoker().tick(player);
        }
        levels.values().forEach(level -> TickEvent.SERVER_LEVEL_POST.invoker().tick(level));
    }

    /** Host: writes every player's file and the storages of each level that changed. */
    public void save() {
        playerList.getPlayers().forEach(this::savePlayer);
        for (ServerLevel level : levels.values()) {
            if (level.manasCore$getStorages().values().stream().anyMatch(s -> s.isDirty())) {
                CompoundTag tag = new CompoundTag();
                StorageRegistry.save(level, tag);
                write(tag, levelFile(level));
            }
        }
    }

    /** Host: every player leaves, then the world is saved. */
    public void stop() {
        playerList.getPlayers().forEach(this::leave);
        save();
    }

    private void savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        ListTag attributes = new ListTag();
        for (AttributeInstance instance : player.getAttributes().values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", instance.getAttribute().id());
            // Only the base value is saved per attribute; Minecraft also writes the attribute's
            // modifiers.
            entry.putDouble("base", instance.getBaseValue());
            attributes.add(entry);
        }
        tag.put("attributes", attributes);
        StorageRegistry.save(player, tag);
        write(tag, playerFile(player));
    }

    private Path playerFile(ServerPlayer player) {
        return getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    private Path levelFile(ServerLevel level) {
        return worldPath.resolve("data").resolve("manascore_" + level.dimension().location().getPath() + ".dat");
    }

    private static CompoundTag read(Path file) {
        try {
            return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : new CompoundTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
