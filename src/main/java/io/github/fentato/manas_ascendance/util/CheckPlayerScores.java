/*
 * Builds a leaderboard of every player who has a saved data file by reading each player's
 * compressed NBT and the vanilla statistics JSON straight from the world folder, with no need for
 * the player to be online. getTopPlayers walks the player data folder, parses the file name as a
 * UUID, and pulls attribute bases, registry storage entries and stat counters through the private
 * readers. It combines them into a PlayerScore per file and sorts the rows by total score.
 * printLeaderboard takes that list and prints the first ten rows to standard output.
 */
package io.github.fentato.manas_ascendance.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class CheckPlayerScores {

    /**
     * One leaderboard row. totalScore is computed in getTopPlayers and is the only sort key;
     * playTimeHours, the two flags and alignment are carried along for callers.
     */
    public record PlayerScore(
            UUID uuid,
            long magicule,
            long aura,
            int reputation,
            int playerKills,
            double playTimeHours,
            double totalScore,
            boolean trueDemonLord,
            boolean trueHero,
            String alignment
    ) {}

    /**
     * Returns a list of score entries, sorted by total score in descending order.
     * Files whose name is not a UUID are skipped silently; files that fail to be read are logged and skipped.
     */
    public static List<PlayerScore> getTopPlayers(MinecraftServer server) {
        Path playerDataFolder = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);

        // listFiles returns null when the folder is missing or cannot be listed, which the next
        // check turns into an empty result.
        File[] datFiles = playerDataFolder.toFile().listFiles((dir, name) -> name.endsWith(".dat") && !name.endsWith(".dat_old"));

        if (datFiles == null || datFiles.length == 0) {
            return Collections.emptyList();
        }

        List<PlayerScore> scores = new ArrayList<>();

        for (File datFile : datFiles) {
            try {
                String filename = datFile.getName().replace(".dat", "");
                // A name such as "backup.dat" makes fromString throw IllegalArgumentException,
                // which the first catch swallows, so the file is skipped without a log line.
                UUID uuid = UUID.fromString(filename);

                // A missing or corrupt file throws IOException here; the generic catch logs it and
                // moves on to the next file.
                CompoundTag nbt = readPlayerNbt(playerDataFolder, uuid);

                long magicule = readMagicule(nbt);
                long aura = readAura(nbt);
                int reputation = readReputation(nbt);
                boolean trueHero = readTrueHero(nbt);
                boolean trueDemonLord = readTrueDemonLord(nbt);
                String alignment = readAlignment(nbt);
                // A player with no stats file gets an empty object, so kills and hours both come
                // out as 0.
                JsonObject statsRoot = readPlayerStats(server, uuid);
                int playerKills = readPlayerKills(statsRoot);
                double playTimeHours = readPlayTimeHours(statsRoot);

                // The first operand is cast, so the whole sum is done in double. For example,
                // magicule 5000, aura 3000, 2 kills and reputation 40 give 5000 + 3000 + 20 + 40 =
                // 8060.0.
                double totalScore = (double) magicule + aura + (playerKills * 10.0) + reputation;

                scores.add(new PlayerScore(uuid, magicule, aura, reputation, playerKills, playTimeHours, totalScore, trueDemonLord, trueHero, alignment));
            } catch (IllegalArgumentException ignored) {

            } catch (Exception e) {
                System.err.println("[CheckPlayerScores] Failed to process file: " + datFile.getName());
                e.printStackTrace();
            }
        }

        // Sorting is descending, and the stream sort is stable, so equal scores keep the order
        // listFiles returned.
        return scores.stream()
                .sorted(Comparator.comparingDouble(PlayerScore::totalScore).reversed())
                .collect(Collectors.toList());
    }

    private static CompoundTag readPlayerNbt(Path playerDataFolder, UUID uuid) throws IOException {
        Path file = playerDataFolder.resolve(uuid + ".dat");
        return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
    }

    /**
     * Scans the registry list for the first entry whose id matches. When nothing matches, it
     * returns an empty compound so callers read default values such as 0 instead of checking for
     * null.
     */
    private static CompoundTag findStorageById(CompoundTag nbt, String storageId) {
        CompoundTag manasCoreStorage = nbt.getCompound("ManasCoreStorage");
        // A list stored with any other element type than compounds reads as empty.
        ListTag registryList = manasCoreStorage.getList("manascore_registry_storage", Tag.TAG_COMPOUND);

        for (int i = 0; i < registryList.size(); i++) {
            CompoundTag entry = registryList.getCompound(i);
            if (storageId.equals(entry.getString("manascore_registry_storage_id"))) {
                return entry;
            }
        }

        return new CompoundTag();
    }

    /**
     * Picks an entry by its content rather than its id: the first entry holding any of the five
     * keys. Each of the three readers below repeats this scan.
     */
    private static CompoundTag findManasCoreData(CompoundTag nbt) {
        CompoundTag manasCoreStorage = nbt.getCompound("ManasCoreStorage");
        ListTag registryList = manasCoreStorage.getList("manascore_registry_storage", Tag.TAG_COMPOUND);

        for (int i = 0; i < registryList.size(); i++) {
            CompoundTag entry = registryList.getCompound(i);
            if (entry.contains("magicule")
                    || entry.contains("aura")
                    || entry.contains("alignment")
                    || entry.contains("trueDemonLord")
                    || entry.contains("trueHero")) {
                return entry;
            }
        }

        return new CompoundTag();
    }

    private static boolean readTrueDemonLord(CompoundTag nbt) {
        return findManasCoreData(nbt).getBoolean("trueDemonLord");
    }

    private static boolean readTrueHero(CompoundTag nbt) {
        return findManasCoreData(nbt).getBoolean("trueHero");
    }

    private static String readAlignment(CompoundTag nbt) {
        return findManasCoreData(nbt).getString("alignment");
    }

    /**
     * Looks up an attribute by id in the player's attribute list and truncates its base toward
     * zero, so 1234.9 becomes 1234. An attribute that is not present yields 0.
     */
    private static long readAttributeValue(CompoundTag nbt, String attributeId) {
        ListTag attributeList = nbt.getList("attributes", Tag.TAG_COMPOUND);

        for (int i = 0; i < attributeList.size(); i++) {
            CompoundTag entry = attributeList.getCompound(i);
            if (attributeId.equals(entry.getString("id"))) {
                return (long) entry.getDouble("base");
            }
        }

        return 0L;
    }

    private static long readMagicule(CompoundTag nbt) {
        return readAttributeValue(nbt, "tensura:max_magicule");
    }

    private static long readAura(CompoundTag nbt) {
        return readAttributeValue(nbt, "tensura:max_aura");
    }

    private static int readReputation(CompoundTag nbt) {
        // A player without the faction storage entry reads as reputation 0.
        return findStorageById(nbt, "manas_ascendance:faction_storage").getInt("reputation");
    }

    private static JsonObject readPlayerStats(MinecraftServer server, UUID uuid) throws IOException {
        // Vanilla keeps per-player statistics at stats/<uuid>.json under the world root, which is
        // separate from the player data folder.
        Path statsFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("stats")
                .resolve(uuid + ".json");

        if (!Files.exists(statsFile)) {
            return new JsonObject();
        }

        try (Reader reader = Files.newBufferedReader(statsFile)) {
            // Malformed JSON or a root that is not an object throws, and the exception reaches the
            // generic catch in getTopPlayers, which skips that player.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static int readPlayerKills(JsonObject statsRoot) {
        try {
            // If "stats" is absent, this returns null and the next line throws. The catch turns
            // that, and any wrongly typed value, into 0.
            JsonObject stats = statsRoot.getAsJsonObject("stats");
            JsonObject killed = stats.getAsJsonObject("minecraft:killed");
            if (killed == null || !killed.has("minecraft:player")) {
                return 0;
            }

            return killed.get("minecraft:player").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    private static double readPlayTimeHours(JsonObject statsRoot) {
        try {
            JsonObject stats = statsRoot.getAsJsonObject("stats");
            JsonObject custom = stats.getAsJsonObject("minecraft:custom");
            if (custom == null || !custom.has("minecraft:play_time")) {
                return 0.0D;
            }

            // There are 72000 ticks per hour (20 ticks per second × 3600), so 180000 ticks gives
            // 2.5 hours.
            long ticks = custom.get("minecraft:play_time").getAsLong();
            return ticks / 72000.0D;
        } catch (Exception e) {
            return 0.0D;
        }
    }

    /**
     * Prints a formatted leaderboard to the server console.
     */
    public static void printLeaderboard(MinecraftServer server) {
        List<PlayerScore> top = getTopPlayers(server);

        System.out.println("=== Top 10 Players ===");
        int rank = 1;
        // The sublist caps the output at ten rows. An empty list prints only the header and
        // footer.
        for (PlayerScore entry : top.subList(0, Math.min(10, top.size()))) {
            // The %,12d fields add digit grouping, and rank is post-incremented so the first row
            // shows #1.
            System.out.printf("#%2d | UUID: %s | Score: %8.1f | Magicule: %,12d | Aura: %,12d | Kills: %3d | Hours: %.1f%n",
                    rank++,
                    entry.uuid(),
                    entry.totalScore(),
                    entry.magicule(),
                    entry.aura(),
                    entry.playerKills(),
                    entry.playTimeHours());
        }
        System.out.println("======================");
    }
}
