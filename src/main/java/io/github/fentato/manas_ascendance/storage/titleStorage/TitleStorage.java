/*
 * Keeps the overworld's title state: which player sits in each numbered seat of each title,
 * per-player holder statistics, the influence reservoirs, per-title challenge wins and the time of
 * the next automatic assignment. init() must register the listener before ManasCore raises its
 * world-storage event, because that listener is what sets the key and later builds instances
 * through the constructor. load() then replaces the in-memory state from NBT, and save() writes it
 * back. Every mutator calls markDirty() so the change is persisted. Reads for unknown players go
 * through one shared empty record, while writes create a record on demand. Giving or freeing a
 * seat also runs the configured grant or revoke command with the player's name filled in.
 */
package io.github.fentato.manas_ascendance.storage.titleStorage;

import com.mojang.authlib.GameProfile;

import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.util.Rank;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Stockage gérant les sièges des titres, les statistiques de leurs détenteurs, les influences
 * et la date de la prochaine assignation automatique
 */
public class TitleStorage extends Storage implements ITitle {
    /**
     * Stays null until the REGISTER_WORLD_STORAGE event runs the listener added by init().
     */
    private static StorageKey<TitleStorage> key = null;

    // Valeur de départ de chaque réservoir d'influence
    private static final double DEFAULT_INFLUENCE = 50.0;

    // Niveau auquel le stockage est attaché (l'overworld), pour atteindre le serveur
    private final Level level;

    // Titre -> (Siège -> Détenteur)
    private final Map<ServerTitle, Map<Integer, UUID>> seats;

    // Joueur -> Statistiques de détenteur
    private final Map<UUID, HolderStats> holders;

    // Clé d'influence ("demon", "hero") -> Valeur
    private final Map<String, Double> influences;

    // Titre -> Nombre de défis gagnés par ses détenteurs
    private final Map<ServerTitle, Integer> titleChallengesWon;

    // Date à partir de laquelle l'assignation automatique peut s'exécuter, null si aucune n'est prévue
    private LocalDateTime autoAssignDelay;

    /**
     * Enregistre le stockage de titres auprès de ManasCore
     */
    public static void init() {
        // The lambda runs only when the event fires, so getKey() returns null until then; the key
        // returned by the registry is what other code uses to look up this storage on the
        // overworld.
        StorageEvents.REGISTER_WORLD_STORAGE.register(registry -> {
            // The predicate limits this storage to the overworld, so there is one title store
            // per world.
            key = registry.register(ResourceLocation.fromNamespaceAndPath("manas_ascendance", "title_storage"),
                    TitleStorage.class,
                    (level) -> level instanceof Level overWorld && overWorld.dimension() == Level.OVERWORLD,
                    TitleStorage::new);
        });
    }

    /**
     * Constructeur protégé appelé par le système de stockage
     *
     * @param holder Le gestionnaire de stockage parent (l'overworld)
     */
    protected TitleStorage(StorageHolder holder) {
        super(holder);
        // The cast relies on the holder being a Level, which the registration predicate requires;
        // any other holder type would throw ClassCastException here.
        this.level = (Level) holder;
        // All four maps are ConcurrentHashMaps, which reject null keys and values, so passing a
        // null UUID, title or influence key to a mutator throws NullPointerException.
        this.seats = new ConcurrentHashMap<>();
        this.holders = new ConcurrentHashMap<>();
        this.influences = new ConcurrentHashMap<>();
        this.titleChallengesWon = new ConcurrentHashMap<>();
        // Seeds both reservoirs with DEFAULT_INFLUENCE, so a fresh world reports 50.0 for each
        // until influence is added or a save is loaded.
        resetInfluences();
        // A new world's storage schedules the auto-assignment right away, so the first hourly check
        // assigns titles; load() replaces it with the saved value.
        this.autoAssignDelay = LocalDateTime.now();
    }

    /**
     * Sauvegarde les sièges, les statistiques des détenteurs, les influences et l'assignation automatique
     */
    @Override
    public void save(CompoundTag tag) {
        // Seats are flattened into one entry per occupied seat, holding the title id, seat number
        // and UUID. A title whose seat map is empty writes nothing and simply stays absent after
        // reload.
        ListTag seatList = new ListTag();
        seats.forEach((title, titleSeats) ->
                titleSeats.forEach((seat, uuid) -> {
                    CompoundTag entry = new CompoundTag();
                    entry.putInt("title", title.getId());
                    entry.putInt("seat", seat);
                    entry.putUUID("uuid", uuid);
                    seatList.add(entry);
                }));
        tag.put("seats", seatList);

        ListTag holderList = new ListTag();
        holders.forEach((uuid, stats) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("uuid", uuid);
            // Absent fields mean "nothing recorded" and load back as null.
            if (stats.rank != null) entry.putInt("rank", stats.rank.getId());
            // Counters are always written; when a key is missing, CompoundTag.getInt returns 0 on
            // load, so older entries without a counter read as zero.
            entry.putInt("rivalKilled", stats.rivalKilled);
            entry.putInt("notoriety", stats.notoriety);
            entry.putInt("valor", stats.valor);
            entry.putInt("wins", stats.wins);
            entry.putInt("losses", stats.losses);
            entry.putInt("defenses", stats.defenses);
            // Dates are stored as LocalDateTime.toString() text and read back by getDate() through
            // LocalDateTime.parse, so both sides must keep the ISO format.
            putDate(entry, "assignmentDate", stats.assignmentDate);
            putDate(entry, "protectionTime", stats.protectionTime);
            putDate(entry, "lastSeen", stats.lastSeen);
            holderList.add(entry);
        });
        tag.put("holders", holderList);

        // Every key in the map is written, including keys beyond the two defaults that
        // addInfluence() may have created.
        ListTag influenceList = new ListTag();
        influences.forEach((influenceKey, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("key", influenceKey);
            entry.putDouble("value", value);
            influenceList.add(entry);
        });
        tag.put("influences", influenceList);

        // Only titles that have won at least one challenge have an entry; the others read 0
        // through getOrDefault.
        ListTag challengeList = new ListTag();
        titleChallengesWon.forEach((title, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("title", title.getId());
            entry.putInt("count", count);
            challengeList.add(entry);
        });
        tag.put("titleChallengesWon", challengeList);

        // Written only when scheduled; a missing value loads back as null.
        if (autoAssignDelay != null) tag.putString("autoAssignDelay", autoAssignDelay.toString());
    }

    /**
     * Charge les sièges, les statistiques des détenteurs, les influences et l'assignation automatique
     */
    @Override
    public void load(CompoundTag tag) {
        // Clearing first makes load replace the in-memory state instead of merging it.
        seats.clear();
        holders.clear();
        titleChallengesWon.clear();
        // Influence keys missing from the save keep their starting value.
        resetInfluences();
        // Cleared so that a save without the key yields no scheduled assignment, unlike a fresh
        // world where the constructor sets it to now.
        autoAssignDelay = null;

        if (tag.contains("seats")) {
            ListTag seatList = tag.getList("seats", Tag.TAG_COMPOUND);
            seatList.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                ServerTitle title = ServerTitle.byId(entry.getInt("title"));
                // Entries are grouped back per title; if two entries share a title and seat, the
                // later one in the list wins.
                seats.computeIfAbsent(title, t -> new ConcurrentHashMap<>())
                        .put(entry.getInt("seat"), entry.getUUID("uuid"));
            });
        }
        if (tag.contains("holders")) {
            ListTag holderList = tag.getList("holders", Tag.TAG_COMPOUND);
            holderList.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                HolderStats stats = new HolderStats();
                // The rank is written only when set, so its absence maps back to null rather than
                // to whatever Rank.byId would return for 0.
                stats.rank = entry.contains("rank") ? Rank.byId(entry.getInt("rank")) : null;
                stats.rivalKilled = entry.getInt("rivalKilled");
                stats.notoriety = entry.getInt("notoriety");
                stats.valor = entry.getInt("valor");
                stats.wins = entry.getInt("wins");
                stats.losses = entry.getInt("losses");
                stats.defenses = entry.getInt("defenses");
                stats.assignmentDate = getDate(entry, "assignmentDate");
                stats.protectionTime = getDate(entry, "protectionTime");
                stats.lastSeen = getDate(entry, "lastSeen");
                // A UUID listed twice keeps the stats of its last entry.
                holders.put(entry.getUUID("uuid"), stats);
            });
        }
        if (tag.contains("influences")) {
            ListTag influenceList = tag.getList("influences", Tag.TAG_COMPOUND);
            influenceList.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                // Saved values overwrite the defaults set by resetInfluences(); keys that were not
                // saved keep 50.0.
                influences.put(entry.getString("key"), entry.getDouble("value"));
            });
        }
        if (tag.contains("titleChallengesWon")) {
            ListTag challengeList = tag.getList("titleChallengesWon", Tag.TAG_COMPOUND);
            challengeList.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                ServerTitle title = ServerTitle.byId(entry.getInt("title"));
                titleChallengesWon.put(title, entry.getInt("count"));
            });
        }
        // A malformed date string makes LocalDateTime.parse throw DateTimeParseException, which
        // aborts the rest of the load.
        autoAssignDelay = getDate(tag, "autoAssignDelay");
    }

    /**
     * Vérifie si un siège entre 1 et le maximum configuré est libre pour un titre
     *
     * @param title Le titre concerné
     * @return Vrai si au moins un siège est libre
     */
    @Override
    public boolean canAssign(ServerTitle title) {
        // Seats are numbered from 1 to the configured maximum. For example, with max 3 and seats
        // {1, 3} taken, seat 2 is found free and the method returns true. Seats numbered above the
        // maximum, such as those left after lowering the config, are ignored.
        int max = getMaxSeats(title);
        Map<Integer, UUID> titleSeats = seats.getOrDefault(title, Map.of());
        for (int seat = 1; seat <= max; seat++) {
            if (!titleSeats.containsKey(seat)) return true;
        }
        return false;
    }

    /**
     * Récupère le détenteur d'un siège
     *
     * @param title Le titre concerné
     * @param seat  Le numéro du siège
     * @return L'UUID du détenteur ou null si le siège est libre
     */
    @Override
    public UUID getOwner(ServerTitle title, int seat) {
        // Returns null both for a title that has never had a seat map and for a free seat in an
        // existing one.
        return seats.getOrDefault(title, Map.of()).get(seat);
    }

    /**
     * Récupère le premier titre détenu par un joueur (dans l'ordre DEMON_LORD, HERO)
     *
     * @param uuid L'UUID du joueur
     * @return Le titre ou null si le joueur n'en détient aucun
     */
    @Override
    public ServerTitle getTitle(UUID uuid) {
        // Returns the first match in ServerTitle declaration order; a player holding several
        // titles is reported only by the first.
        for (ServerTitle title : ServerTitle.values()) {
            if (holdsTitle(title, uuid)) return title;
        }
        return null;
    }

    /**
     * Récupère l'ensemble des titres détenus par un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Une nouvelle liste, vide si le joueur n'a aucun titre
     */
    @Override
    public List<ServerTitle> getPlayerTitles(UUID uuid) {
        List<ServerTitle> titles = new ArrayList<>();
        for (ServerTitle title : ServerTitle.values()) {
            if (holdsTitle(title, uuid)) titles.add(title);
        }
        return titles;
    }

    /**
     * Indique si un joueur occupe un siège de Seigneur Démon
     *
     * @param uuid L'UUID du joueur
     * @return Vrai si le joueur est Seigneur Démon
     */
    @Override
    public boolean isDemonLord(UUID uuid) {
        // Shares holdsTitle() with getTitle(), so a player counts as Demon Lord from any seat
        // number, even one above the configured maximum.
        return holdsTitle(ServerTitle.DEMON_LORD, uuid);
    }

    /**
     * Installe un joueur sur un siège et exécute la commande d'attribution configurée
     *
     * @param title  Le titre attribué
     * @param uuid   L'UUID du joueur
     * @param seat   Le numéro du siège
     * @param source La source qui exécute la commande
     */
    @Override
    public void addTitleHolder(ServerTitle title, UUID uuid, int seat, CommandSourceStack source) {
        // put() replaces whoever held that seat; only the grant command for the new player runs.
        // No seat range or duplicate check happens here, so one player can end up in several
        // seats.
        seats.computeIfAbsent(title, t -> new ConcurrentHashMap<>()).put(seat, uuid);
        // The seat change is flagged before the command runs, so it is persisted regardless of
        // what the command does.
        markDirty();
        runTitleCommand(getGrantCommand(title), uuid, source);
    }

    /**
     * Libère les sièges d'un joueur pour un titre et exécute la commande de retrait configurée
     *
     * @param title  Le titre retiré
     * @param uuid   L'UUID du joueur
     * @param source La source qui exécute la commande
     */
    @Override
    public void removeTitleHolder(ServerTitle title, UUID uuid, CommandSourceStack source) {
        // The revoke command runs only when the player actually held a seat of this title.
        if (freeSeats(title, uuid)) {
            // Reached only when freeSeats() removed at least one entry, so calling this for a
            // non-holder neither dirties storage nor runs the revoke command.
            markDirty();
            runTitleCommand(getRevokeCommand(title), uuid, source);
        }
    }

    /**
     * Libère tous les sièges d'un joueur dans les deux titres, en exécutant chaque commande de retrait
     * avec les droits du serveur
     *
     * @param uuid L'UUID du joueur
     */
    @Override
    public void removeOwner(UUID uuid) {
        // Level 4 is Minecraft's highest operator permission, so the configured revoke commands
        // can run whatever they contain. level.getServer() is used because no caller source is
        // provided.
        CommandSourceStack source = level.getServer().createCommandSourceStack().withPermission(4);
        // Each title is tried in turn; removeTitleHolder() skips titles the player does not hold,
        // so a player holding only one title gets one revoke command.
        for (ServerTitle title : ServerTitle.values()) {
            removeTitleHolder(title, uuid, source);
        }
    }

    /**
     * Récupère le rang d'un détenteur
     *
     * @param uuid L'UUID du joueur
     * @return Le rang ou null si aucun n'est enregistré
     */
    @Override
    public Rank getRank(UUID uuid) {
        // Uses peek() so reading a stranger's rank does not create an empty record that save()
        // would then write.
        return peek(uuid).rank;
    }

    /**
     * Définit le rang d'un détenteur
     *
     * @param uuid L'UUID du joueur
     * @param rank Le rang à affecter
     */
    @Override
    public void setRank(UUID uuid, Rank rank) {
        // stats() creates the record on first write, so setting a rank also makes the player
        // appear in the saved holder list.
        stats(uuid).rank = rank;
        markDirty();
    }

    /**
     * Incrémente le nombre de rivaux tués par un joueur
     *
     * @param uuid L'UUID du joueur
     */
    @Override
    public void addRivalKilled(UUID uuid) {
        stats(uuid).rivalKilled++;
        markDirty();
    }

    /**
     * Récupère le nombre de rivaux tués par un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le nombre de rivaux tués
     */
    @Override
    public int getRivalKilled(UUID uuid) {
        return peek(uuid).rivalKilled;
    }

    /**
     * Ajoute (ou retire) de la notoriété à un joueur
     *
     * @param uuid   L'UUID du joueur
     * @param amount La quantité à ajouter
     */
    @Override
    public void addNotoriety(UUID uuid, int amount) {
        // A negative amount subtracts; the int sum wraps on overflow.
        stats(uuid).notoriety += amount;
        markDirty();
    }

    /**
     * Récupère la notoriété d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return La notoriété ou 0 si rien n'est enregistré
     */
    @Override
    public int getNotoriety(UUID uuid) {
        return peek(uuid).notoriety;
    }

    /**
     * Ajoute (ou retire) de la bravoure à un joueur
     *
     * @param uuid   L'UUID du joueur
     * @param amount La quantité à ajouter
     */
    @Override
    public void addValor(UUID uuid, int amount) {
        stats(uuid).valor += amount;
        markDirty();
    }

    /**
     * Récupère la bravoure d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return La bravoure ou 0 si rien n'est enregistré
     */
    @Override
    public int getValor(UUID uuid) {
        return peek(uuid).valor;
    }

    /**
     * Incrémente le nombre de victoires d'un joueur
     *
     * @param uuid L'UUID du joueur
     */
    @Override
    public void addWin(UUID uuid) {
        stats(uuid).wins++;
        markDirty();
    }

    /**
     * Récupère le nombre de victoires d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le nombre de victoires
     */
    @Override
    public int getWins(UUID uuid) {
        return peek(uuid).wins;
    }

    /**
     * Incrémente le nombre de défaites d'un joueur
     *
     * @param uuid L'UUID du joueur
     */
    @Override
    public void addLoss(UUID uuid) {
        stats(uuid).losses++;
        markDirty();
    }

    /**
     * Récupère le nombre de défaites d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le nombre de défaites
     */
    @Override
    public int getLosses(UUID uuid) {
        return peek(uuid).losses;
    }

    /**
     * Incrémente le nombre de défenses d'un joueur
     *
     * @param uuid L'UUID du joueur
     */
    @Override
    public void addDefense(UUID uuid) {
        stats(uuid).defenses++;
        markDirty();
    }

    /**
     * Récupère le nombre de défenses d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le nombre de défenses
     */
    @Override
    public int getDefenses(UUID uuid) {
        return peek(uuid).defenses;
    }

    /**
     * Définit la date d'attribution du titre d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @param date La date d'attribution
     */
    @Override
    public void setAssignmentDate(UUID uuid, LocalDateTime date) {
        stats(uuid).assignmentDate = date;
        markDirty();
    }

    /**
     * Récupère la date d'attribution du titre d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return La date ou null si aucune n'est enregistrée
     */
    @Override
    public LocalDateTime getAssignmentDate(UUID uuid) {
        return peek(uuid).assignmentDate;
    }

    /**
     * Prolonge la protection d'un joueur : la fin est repoussée de quelques heures à partir du plus
     * tard entre maintenant et la fin actuelle
     *
     * @param uuid  L'UUID du joueur
     * @param hours Le nombre d'heures ajoutées
     */
    @Override
    public void addProtectionTime(UUID uuid, int hours) {
        // Creates the record if needed, since protection can be granted to a player with no prior
        // stats.
        HolderStats stats = stats(uuid);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime current = stats.protectionTime;
        // An expired or missing protection restarts from now instead of stacking on a past date.
        LocalDateTime base = current != null && current.isAfter(now) ? current : now;
        // For example, protection ending 2 hours from now plus 3 hours ends 5 hours from now,
        // while one that ended yesterday becomes now plus 3 hours.
        stats.protectionTime = base.plusHours(hours);
        markDirty();
    }

    /**
     * Récupère la fin de la protection d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return La date de fin ou null si aucune n'est enregistrée
     */
    @Override
    public LocalDateTime getProtectionTime(UUID uuid) {
        return peek(uuid).protectionTime;
    }

    /**
     * Définit la dernière date de présence d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @param date La date de présence
     */
    @Override
    public void setLastSeen(UUID uuid, LocalDateTime date) {
        stats(uuid).lastSeen = date;
        markDirty();
    }

    /**
     * Récupère la dernière date de présence d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return La date ou null si aucune n'est enregistrée
     */
    @Override
    public LocalDateTime getLastSeen(UUID uuid) {
        return peek(uuid).lastSeen;
    }

    /**
     * Récupère la valeur d'un réservoir d'influence
     *
     * @param key La clé ("demon" ou "hero")
     * @return La valeur actuelle, 0 pour une clé inconnue
     */
    @Override
    public double getInfluence(String key) {
        // Unknown keys read 0.0, while the two seeded keys start at 50.0.
        return influences.getOrDefault(key, 0.0);
    }

    /**
     * Ajoute (ou retire) de l'influence à un réservoir
     *
     * @param key    La clé ("demon" ou "hero")
     * @param amount La quantité à ajouter
     */
    @Override
    public void addInfluence(String key, double amount) {
        // merge() starts an absent key at the amount itself. For example, a new key given 5 reads
        // 5.0, but "demon" at 50.0 given 5 reads 55.0.
        influences.merge(key, amount, Double::sum);
        markDirty();
    }

    /**
     * Récupère le nombre de défis gagnés par les détenteurs d'un titre
     *
     * @param title Le titre concerné
     * @return Le nombre de défis gagnés
     */
    @Override
    public int getTitleChallengesWon(ServerTitle title) {
        return titleChallengesWon.getOrDefault(title, 0);
    }

    /**
     * Incrémente le nombre de défis gagnés par les détenteurs d'un titre
     *
     * @param title Le titre concerné
     */
    @Override
    public void addTitleChallengeWon(ServerTitle title) {
        // merge() initialises an absent title to 1 and otherwise adds 1.
        titleChallengesWon.merge(title, 1, Integer::sum);
        markDirty();
    }

    /**
     * Récupère la date de la prochaine assignation automatique
     *
     * @return La date ou null si aucune n'est prévue
     */
    @Override
    public LocalDateTime getAutoAssignDelay() {
        return autoAssignDelay;
    }

    /**
     * Définit la date de la prochaine assignation automatique
     *
     * @param date La date, ou null pour n'en prévoir aucune
     */
    @Override
    public void setAutoAssignDelay(LocalDateTime date) {
        // Stored in a plain field rather than a map, so null is accepted and means no assignment
        // is scheduled.
        this.autoAssignDelay = date;
        markDirty();
    }

    /**
     * Indique si un joueur occupe au moins un siège d'un titre
     */
    private boolean holdsTitle(ServerTitle title, UUID uuid) {
        // containsValue scans the title's whole seat map, so the cost grows with the number of
        // seats.
        return seats.getOrDefault(title, Map.of()).containsValue(uuid);
    }

    /**
     * Libère tous les sièges d'un joueur pour un titre
     *
     * @return Vrai si au moins un siège a été libéré
     */
    private boolean freeSeats(ServerTitle title, UUID uuid) {
        // A title that has never had a seat map has nothing to free.
        Map<Integer, UUID> titleSeats = seats.get(title);
        if (titleSeats == null) return false;
        // removeIf on the values view deletes the matching entries from the backing map. For
        // example, a player in seats 1 and 3 loses both, and the result is true; the title's map
        // stays in place even when emptied.
        return titleSeats.values().removeIf(uuid::equals);
    }

    /**
     * Récupère ou crée les statistiques d'un détenteur
     */
    private HolderStats stats(UUID uuid) {
        // Used by every mutator, so writing any statistic creates a persistent record for the
        // player.
        return holders.computeIfAbsent(uuid, u -> new HolderStats());
    }

    /**
     * Les statistiques d'un joueur pour lecture seule, vides (0 ou null) s'il n'a rien d'enregistré
     */
    private HolderStats peek(UUID uuid) {
        // Returns the shared NO_STATS instance for unknown players; only getters call peek(), and
        // that instance must never be modified, or every unknown player would appear to have its
        // values.
        return holders.getOrDefault(uuid, NO_STATS);
    }

    /**
     * Remet chaque réservoir d'influence à sa valeur de départ
     */
    private void resetInfluences() {
        // Keys come from each title's getInfluence(), so the reservoirs used by
        // getInfluence(String) must use those same strings.
        influences.clear();
        influences.put(ServerTitle.DEMON_LORD.getInfluence(), DEFAULT_INFLUENCE);
        influences.put(ServerTitle.HERO.getInfluence(), DEFAULT_INFLUENCE);
    }

    /**
     * Récupère le nombre de sièges configuré pour un titre, lu dans la configuration à chaque appel
     *
     * @param title Le titre concerné
     * @return Le nombre de sièges (maxDemonLord ou maxHero)
     */
    @Override
    public int getMaxSeats(ServerTitle title) {
        // The config is fetched on every call, so a changed seat count applies to the next
        // canAssign() without a restart.
        ManasAscendanceConfig config = ConfigRegistry.getConfig(ManasAscendanceConfig.class);
        // Any title other than DEMON_LORD falls back to maxHero.
        return title == ServerTitle.DEMON_LORD ? config.General.maxDemonLord : config.General.maxHero;
    }

    /**
     * Uses the same two-way choice as getMaxSeats(): the Demon Lord template, otherwise the Hero
     * one.
     */
    private static String getGrantCommand(ServerTitle title) {
        ManasAscendanceConfig config = ConfigRegistry.getConfig(ManasAscendanceConfig.class);
        return title == ServerTitle.DEMON_LORD ? config.Command.commandDemonLordGrant : config.Command.commandHeroGrant;
    }

    /**
     * Same mapping as getGrantCommand(), for the revoke templates.
     */
    private static String getRevokeCommand(ServerTitle title) {
        ManasAscendanceConfig config = ConfigRegistry.getConfig(ManasAscendanceConfig.class);
        return title == ServerTitle.DEMON_LORD ? config.Command.commandDemonLordRevoke : config.Command.commandHeroRevoke;
    }

    /**
     * Exécute une commande de titre dont le %s est remplacé par le nom du joueur
     *
     * @param template Le modèle de commande de la configuration
     * @param uuid     L'UUID du joueur
     * @param source   La source qui exécute la commande
     */
    private void runTitleCommand(String template, UUID uuid, CommandSourceStack source) {
        // The server comes from the given source, not from level, so the caller's source decides
        // where and with which permissions the command runs.
        MinecraftServer server = source.getServer();
        // The player's name fills the template's %s. A template without a placeholder runs
        // unchanged, because String.format ignores extra arguments, while a mismatched specifier
        // such as %d throws IllegalFormatConversionException.
        String command = String.format(template, resolveName(server, uuid));
        // performPrefixedCommand strips a leading slash, so templates work with or without one.
        server.getCommands().performPrefixedCommand(source, command);
    }

    /**
     * Retrouve le nom d'un joueur : joueur en ligne, puis cache des profils, puis l'UUID lui-même
     *
     * @param server Le serveur
     * @param uuid   L'UUID du joueur
     * @return Le nom du joueur ou son UUID sous forme de texte
     */
    private static String resolveName(MinecraftServer server, UUID uuid) {
        // An online player gives the current name without touching the profile cache.
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player != null) return player.getGameProfile().getName();
        // The profile cache can be null on this server, and in that case the UUID string is used.
        if (server.getProfileCache() != null) {
            // An offline player missing from the cache falls back to the UUID text, so the command
            // still runs, but with the UUID where the name would go.
            return server.getProfileCache().get(uuid).map(GameProfile::getName).orElse(uuid.toString());
        }
        return uuid.toString();
    }

    private static void putDate(CompoundTag tag, String name, LocalDateTime date) {
        // A null date writes no key, which getDate() reads back as null.
        if (date != null) tag.putString(name, date.toString());
    }

    private static LocalDateTime getDate(CompoundTag tag, String name) {
        // An absent key means no date was recorded.
        if (!tag.contains(name)) return null;
        return LocalDateTime.parse(tag.getString(name));
    }

    /**
     * Accesseur statique pour la clé du stockage
     */
    public static StorageKey<TitleStorage> getKey() {
        // Null until the registration event has fired.
        return key;
    }

    /**
     * Statistiques d'un détenteur de titre ; tout champ absent vaut 0 ou null
     */
    private static final HolderStats NO_STATS = new HolderStats();

    /**
     * Mutable record that stats() changes in place; the ConcurrentHashMap that holds it does not
     * make updates to these fields atomic.
     */
    private static class HolderStats {
        /**
         * Null until setRank() is called; save() omits it while null.
         */
        private Rank rank;
        private int rivalKilled;
        private int notoriety;
        private int valor;
        private int wins;
        private int losses;
        private int defenses;
        private LocalDateTime assignmentDate;
        /**
         * The time protection ends, extended only through addProtectionTime().
         */
        private LocalDateTime protectionTime;
        /**
         * Set only through setLastSeen(); null until then.
         */
        private LocalDateTime lastSeen;
    }
}
