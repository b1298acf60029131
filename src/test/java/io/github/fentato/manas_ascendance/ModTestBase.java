/*
 * Gives each test a new temporary game folder and a new server on its world, while the mod's own
 * init runs only once per JVM, guarded by a static flag. Later tests only register a new config,
 * so settings changed through config() do not carry over. Helpers join players, move game time to
 * the next hour mark, and read back the commands and chat the server recorded, along with the
 * overworld's title, faction, challenge and meeting storages. Challenges enter the world only as
 * NBT in ChallengeStorage's saved shape. That NBT is loaded straight into the live storage.
 */
package io.github.fentato.manas_ascendance;

import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import io.github.fentato.manas_ascendance.client.ManasAscendanceClient;
import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCall;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.challenge.ChallengeStorage;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.storage.faction.IFaction;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the mod once per JVM, as the game does, and a fresh stand-in server on a new game folder
 * for each test.
 */
public abstract class ModTestBase {
    /**
     * Static because JUnit builds a new instance for every test method, so an instance field would
     * run init again on each test.
     */
    private static boolean started;
    protected Path gameFolder;
    protected MinecraftServer server;

    @BeforeEach
    void startServer() throws IOException {
        // A new folder per test keeps each world's saved data separate, and it is handed to
        // Platform before any init or config registration in this method.
        gameFolder = Files.createTempDirectory("manas_ascendance");
        Platform.setGameFolder(gameFolder);
        if (!started) {
            started = true;
            ManasAscendance.init();
            ManasAscendanceClient.init();
        } else {
            // Tests assign fields such as General.influenceGain or maxHero. Registering a new
            // ManasAscendanceConfig here starts each later test from that object's values, not the
            // previous test's edits.
            ConfigRegistry.registerConfig(new ManasAscendanceConfig());
        }
        server = new MinecraftServer(gameFolder.resolve("world"));
        server.start();
    }

    @AfterEach
    void stopServer() {
        // Only the online players are made to leave. The next startServer builds a new server on a
        // new folder either way.
        server.getPlayerList().getPlayers().forEach(server::leave);
    }

    protected static ManasAscendanceConfig config() {
        return ConfigRegistry.getConfig(ManasAscendanceConfig.class);
    }

    /** Saves and stops the server, then starts a new one on the same world. */
    protected void restart() {
        server.stop();
        server = new MinecraftServer(gameFolder.resolve("world"));
        server.start();
    }

    protected static GameProfile profile(String name) {
        // nameUUIDFromBytes derives the UUID from the name alone, so the same name always gives
        // the same id. That is why a seat can be granted to profile("Seat18_1").getId() before
        // that player joins, and why a rejoining "Holder" is the same player.
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player joins with the given Tensura alignment; the local client speaks for it when asked. */
    protected ServerPlayer join(String name, Alignment alignment, boolean client) {
        // The alignment is set in the join callback on the new player. With client true, the local
        // Minecraft also connects as that player, so client-side caches and screens follow it.
        return server.join(profile(name), p -> {
            TensuraStorages.getExistenceFrom(p).setAlignment(alignment);
            if (client) Minecraft.getInstance().connect(p);
        });
    }

    protected ServerPlayer join(String name, Alignment alignment) {
        return join(name, alignment, false);
    }

    /** Advances the overworld to the next hour mark, where the hourly title checks run. */
    protected void tickToHour() {
        // Worked example with 72000 ticks per mark: at game time 100000, 100000 / 72000 = 1, and
        // (1 + 1) * 72000 - 1 = 143999, so the next tick reaches 144000. At exactly 72000 the
        // result is 143999 as well, so a call always moves on to the following mark.
        server.overworld().setGameTime((server.overworld().getGameTime() / 72000 + 1) * 72000 - 1);
        server.tick();
    }

    protected List<String> commands() {
        // The executed list keeps growing through a test, so callers clear
        // server.getCommands().executed when they need a fresh count.
        return server.getCommands().executed.stream().map(c -> c.command()).toList();
    }

    protected static List<String> chat(ServerPlayer player) {
        return player.receivedMessages.stream().map(c -> c.getString()).toList();
    }

    protected ITitle titles() {
        return ManasAscendanceStorages.getTitleStorage(server.overworld());
    }

    protected IFaction factions() {
        return ManasAscendanceStorages.getFactionStorage(server.overworld());
    }

    protected IChallenge challenges() {
        return ManasAscendanceStorages.getChallenges(server.overworld());
    }

    protected IMeeting meetings() {
        return ManasAscendanceStorages.getMeetings(server.overworld());
    }

    /** The local client speaks for the player and sends the packet; the server runs it on its next tick. */
    protected void send(ServerPlayer player, CustomPacketPayload packet) {
        Minecraft.getInstance().connect(player);
        NetworkManager.sendToServer(packet);
        server.tick();
    }

    /** Each player votes from the client to call (or end) a Hero Council. */
    protected void call(ServerPlayer... players) {
        // Each vote goes through send, which reconnects the client as that player and ticks once,
        // so the votes arrive one per tick in argument order.
        for (ServerPlayer p : players) send(p, new RequestMeetingCall(p.getUUID(), ServerTitle.HERO));
    }

    protected MeetingData proposal(String title) {
        // Matches the stored title exactly, which may be shorter than what was typed. orElseThrow
        // fails the caller when no Hero meeting has that title.
        return meetings().getMeetings(ServerTitle.HERO).stream().map(e -> e.data)
                .filter(d -> d.getTitleMeeting().equals(title)).findFirst().orElseThrow();
    }

    /** A saved challenge, as ChallengeStorage writes it; nothing in the mod creates challenges. */
    protected static CompoundTag challenge(int id, UUID challengee, UUID challenger, long expiresAt, boolean accepted,
                                           boolean denied, boolean active, ServerTitle title, UUID forfeited) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        t.putUUID("challengee", challengee);
        t.putUUID("challenger", challenger);
        // createdAt is fixed at one hour before now. expiresAt is taken as given, so
        // Long.MAX_VALUE never runs out and a past time is already expired.
        t.putLong("createdAt", System.currentTimeMillis() - 3_600_000L);
        t.putLong("expiresAt", expiresAt);
        t.putBoolean("accepted", accepted);
        t.putBoolean("denied", denied);
        t.putBoolean("active", active);
        // A null title or forfeited id leaves its key out entirely instead of writing a
        // placeholder.
        if (title != null) t.putInt("title", title.getId());
        if (forfeited != null) t.putUUID("forfeited", forfeited);
        return t;
    }

    protected void loadChallenges(CompoundTag... entries) {
        ListTag list = new ListTag();
        list.addAll(List.of(entries));
        CompoundTag root = new CompoundTag();
        root.put("challenges", list);
        // The cast needs getChallenges to return the ChallengeStorage class itself, as load and
        // markDirty are called on it.
        ChallengeStorage storage = (ChallengeStorage) challenges();
        storage.load(root);
        storage.markDirty();
    }

    /** Seats a player as the server does, running the grant command. */
    protected void seat(ServerPlayer player, ServerTitle title, int seat) {
        // Permission level 4 is the top operator level, given to the source that runs the grant
        // command.
        titles().addTitleHolder(title, player.getUUID(), seat, server.createCommandSourceStack().withPermission(4));
    }
}
