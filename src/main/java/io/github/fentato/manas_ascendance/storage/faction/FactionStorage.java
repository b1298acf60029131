package io.github.fentato.manas_ascendance.storage.faction;

import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.fentato.manas_ascendance.util.PlayerData;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Stockage gérant la persistance des factions, l'adhésion des joueurs et leurs cooldowns de perks
 */
public class FactionStorage extends Storage implements IFaction {
    /**
     * Stays null until the REGISTER_WORLD_STORAGE event runs the listener added by init().
     */
    private static StorageKey<FactionStorage> key = null;

    // Factions -> (Joueur -> PlayerData)
    private final Map<Faction, Map<UUID, PlayerData>> factionMembers;

    // Joueur -> (Perk -> Temps de dernière utilisation)
    private final Map<UUID, Map<Perks, Long>> playerPerkCooldowns;

    /**
     * Enregistre le stockage de factions auprès de ManasCore
     */
    public static void init() {
        StorageEvents.REGISTER_WORLD_STORAGE.register(registry -> {
            // The predicate limits this storage to the overworld, so there is one faction store
            // per world.
            key = registry.register(ResourceLocation.fromNamespaceAndPath("manas_ascendance", "faction_storage"),
                    FactionStorage.class,
                    (level) -> level instanceof Level overWorld && overWorld.dimension() == Level.OVERWORLD,
                    FactionStorage::new);
        });
    }

    /**
     * Constructeur protégé appelé par le système de stockage
     *
     * @param holder Le gestionnaire de stockage parent
     */
    protected FactionStorage(StorageHolder holder) {
        super(holder);
        // ConcurrentHashMap rejects null keys and values, so a null faction, player UUID or perk
        // throws NullPointerException.
        this.factionMembers = new ConcurrentHashMap<>();
        this.playerPerkCooldowns = new ConcurrentHashMap<>();
    }

    /**
     * Sauvegarde les données de faction et les temps d'utilisation des perks
     */
    @Override
    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        // One flat entry per (faction, member) pair, so the player-to-faction link is rebuilt
        // entirely from these entries on load.
        factionMembers.forEach((faction, members) ->
                members.forEach((uuid, data) -> {
                    CompoundTag entry = new CompoundTag();
                    entry.putInt("faction", faction.getId());
                    entry.putUUID("uuid", uuid);
                    entry.putInt("reputation", data.getReputation());
                    entry.putInt("challengesWon", data.getChallengesWon());
                    list.add(entry);
                }));
        tag.put("factions", list);

        ListTag cooldownList = new ListTag();
        playerPerkCooldowns.forEach((uuid, perks) ->
                perks.forEach((perk, lastUse) -> {
                    CompoundTag entry = new CompoundTag();
                    entry.putUUID("uuid", uuid);
                    entry.putInt("perk", perk.getId());
                    entry.putLong("lastUse", lastUse);
                    cooldownList.add(entry);
                }));
        tag.put("perk_cooldowns", cooldownList);
    }

    /**
     * Charge les données de faction et les temps d'utilisation des perks
     */
    @Override
    public void load(CompoundTag tag) {
        // Clearing first makes load replace the in-memory state instead of merging it with older
        // data.
        factionMembers.clear();
        playerPerkCooldowns.clear();
        if (tag.contains("factions")) {
            ListTag list = tag.getList("factions", Tag.TAG_COMPOUND);
            list.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                Faction faction = Faction.byId(entry.getInt("faction"));
                UUID uuid = entry.getUUID("uuid");
                int reputation = entry.getInt("reputation");
                // Entries without "challengesWon" load with 0 wins.
                int challengesWon = entry.contains("challengesWon") ? entry.getInt("challengesWon") : 0;
                factionMembers.computeIfAbsent(faction, f -> new ConcurrentHashMap<>())
                        .put(uuid, new PlayerData(reputation, challengesWon));
            });
            // Cooldowns are read only when the tag also holds "factions"; save always writes both
            // lists.
            if (tag.contains("perk_cooldowns")) {
                ListTag cooldownList = tag.getList("perk_cooldowns", Tag.TAG_COMPOUND);
                cooldownList.forEach(e -> {
                    CompoundTag entry = (CompoundTag) e;
                    UUID uuid = entry.getUUID("uuid");
                    Perks perk = Perks.byId(entry.getInt("perk"));
                    long lastUse = entry.getLong("lastUse");
                    playerPerkCooldowns.computeIfAbsent(uuid, u -> new ConcurrentHashMap<>())
                            .put(perk, lastUse);
                });
            }
        }
    }

    /**
     * Affecte un joueur à une faction, gérant la persistance de la réputation selon la configuration
     *
     * @param uuid    L'UUID du joueur
     * @param faction La nouvelle faction
     */
    @Override
    public void setFaction(UUID uuid, Faction faction) {
        // Reassigning a player to the faction they already have does nothing, so their reputation
        // and wins stay untouched.
        if (this.getFaction(uuid) == null || getFaction(uuid) != faction) {
            int reputation = 0;
            int challengesWon = 0;
            // The old values must be read before removeFromAllFactions, because afterwards
            // getReputation and getChallengesWon return 0.
            if (!ConfigRegistry.getConfig(ManasAscendanceConfig.class).Faction.reputationReset) {
                reputation = getReputation(uuid);
            }
            if (!ConfigRegistry.getConfig(ManasAscendanceConfig.class).Faction.challengesWonReset) {
                challengesWon = getChallengesWon(uuid);
            }
            // Removing first keeps each player in at most one faction map, which getFaction relies
            // on.
            removeFromAllFactions(uuid);
            factionMembers.computeIfAbsent(faction, f -> new ConcurrentHashMap<>()).put(uuid, new PlayerData(reputation, challengesWon));
            markDirty();
        }
    }

    /**
     * Vérifie si une faction possède accès à un certain perk pour un joueur donné
     *
     * @param uuid    L'UUID du joueur
     * @param perk    Le perk souhaité
     * @param faction La faction souhaitée
     * @param server  Le serveur de la partie
     * @return Vrai si le perk est accessible, faux sinon
     */
    @Override
    public boolean canUsePerk(UUID uuid, Perks perk, Faction faction, MinecraftServer server) {
        // A perk is open only to its own faction, except CHAOS perks, which any faction may use.
        if (perk.getFaction() != faction && perk.getFaction() != Faction.CHAOS) return false;
        ITitle titleStorage = ManasAscendanceStorages.getTitleStorage(server.overworld());

        // Influence is read from the title storage for the perk's own faction, not for the faction
        // passed in, and is checked on every use.
        if (perk.getInfluenceRequired() > titleStorage.getInfluence(perk.getFaction().getInfluence())) {
            return false;
        }

        // A player or perk with no recorded use is ready.
        Map<Perks, Long> perks = playerPerkCooldowns.get(uuid);
        if (perks == null)
            return true;

        Long lastUse = perks.get(perk);
        if (lastUse == null)
            return true;

        // The cooldown is in seconds, and the cast truncates: 2.5 becomes 2500 ms.
        long cooldownMillis = (long) (perk.getCooldown() * 1000.0);
        long now = System.currentTimeMillis();

        // Example: lastUse 10000, now 12000, cooldown 2500 gives 2000 < 2500, so the perk is
        // refused.
        return now - lastUse >= cooldownMillis;
    }

    /**
     * Récupère tous les cooldowns de perks d'un joueur spécifique
     *
     * @param uuid L'UUID du joueur
     * @return Une Map associant chaque Perk à son temps de dernière activation
     */
    @Override
    public Map<Perks, Long> getPerkCooldowns(UUID uuid) {
        // Players without cooldowns get an immutable empty map; otherwise the live inner map is
        // returned.
        return playerPerkCooldowns.getOrDefault(uuid, Collections.emptyMap());
    }

    /**
     * Enregistre l'activation d'un perk pour initier son cooldown
     *
     * @param uuid L'UUID du joueur
     * @param perk Le perk activé
     */
    @Override
    public void setPerkUsed(UUID uuid, Perks perk) {
        playerPerkCooldowns.computeIfAbsent(uuid, u -> new ConcurrentHashMap<>())
                .put(perk, System.currentTimeMillis());
        markDirty();
    }

    /**
     * Calcule le temps de cooldown restant pour un perk
     *
     * @param uuid L'UUID du joueur
     * @param perk Le perk concerné
     * @return Le temps restant en millisecondes
     */
    @Override
    public long getRemainingCooldown(UUID uuid, Perks perk) {
        Map<Perks, Long> perks = playerPerkCooldowns.get(uuid);
        if (perks == null) return 0;
        Long lastUse = perks.get(perk);
        if (lastUse == null) return 0;
        long cooldownMillis = (long) (perk.getCooldown() * 1000.0);
        long now = System.currentTimeMillis();
        // Example: a 5000 ms cooldown used 3000 ms ago leaves 2000; once more than 5000 ms have
        // passed this goes negative and is clamped to 0.
        long remaining = cooldownMillis - (now - lastUse);
        return Math.max(remaining, 0);
    }

    /**
     * Retire un joueur de toutes les factions en mémoire
     *
     * @param uuid L'UUID du joueur à retirer
     */
    @Override
    public void removeFromAllFactions(UUID uuid) {
        // Empty inner maps are left in place, so a faction with no members still appears as a key.
        factionMembers.values().forEach(map -> map.remove(uuid));
    }

    /**
     * Récupère la faction actuelle d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return L'objet Faction correspondant ou null si le joueur en est dépourvu
     */
    @Override
    public Faction getFaction(UUID uuid) {
        // Linear scan over factions; the first faction holding the UUID wins.
        for (Map.Entry<Faction, Map<UUID, PlayerData>> entry : factionMembers.entrySet()) {
            if (entry.getValue().containsKey(uuid)) return entry.getKey();
        }
        return null;
    }

    /**
     * Récupère la valeur de réputation d'un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le score de réputation ou 0 si aucune faction n'est affectée
     */
    @Override
    public int getReputation(UUID uuid) {
        Faction faction = getFaction(uuid);
        // A non-null faction means getFaction found the UUID in that map, so the inner get is
        // non-null.
        return faction == null ? 0 : factionMembers.get(faction).get(uuid).getReputation();
    }

    /**
     * Ajoute ou retire de la réputation à un joueur avec vérification de valeur minimale (0)
     *
     * @param uuid   L'UUID du joueur
     * @param amount La quantité de réputation à ajouter
     */
    @Override
    public void addReputation(UUID uuid, int amount) {
        Faction faction = getFaction(uuid);
        if (faction ==null)return;

        Map<UUID, PlayerData> members = factionMembers.get(faction);
        PlayerData data = members.get(uuid);
        if (data != null) {
            // Reputation never goes below 0: 3 + (-5) stores 0. A sum past Integer.MAX_VALUE wraps
            // negative and also ends at 0.
            int newReputation = Math.max(0, data.getReputation()+amount);
            data.setReputation(newReputation);
            markDirty();
        }
    }

    /**
     * Définit une valeur de réputation exacte pour un joueur
     *
     * @param uuid  L'UUID du joueur
     * @param value La réputation à affecter
     */
    @Override
    public void setReputation(UUID uuid, int value) {
        Faction faction = getFaction(uuid);
        if (faction ==null)return;

        Map<UUID, PlayerData> members = factionMembers.get(faction);

        PlayerData data = members.get(uuid);
        if (data != null) {
            // Unlike addReputation there is no floor here, so a negative value is stored as given.
            data.setReputation(value);
            markDirty();
        }
    }

    /**
     * Récupère la liste des membres d'une faction donnée
     *
     * @param faction La faction à scanner
     * @return Une List contenant les UUID des membres
     */
    @Override
    public List<UUID> getMembers(Faction faction) {
        Map<UUID, PlayerData> members = factionMembers.get(faction);
        // Returns a copy, so changing the list does not change membership.
        return members == null ? new ArrayList<>() : new ArrayList<>(members.keySet());
    }

    /**
     * Récupère le nombre de défis remportés par un joueur
     *
     * @param uuid L'UUID du joueur
     * @return Le nombre de victoires de défis
     */
    @Override
    public int getChallengesWon(UUID uuid) {
        Faction faction = getFaction(uuid);
        return faction == null ? 0 : this.factionMembers.get(faction).get(uuid).getChallengesWon();
    }

    /**
     * Incrémente le compteur de défis gagnés pour un joueur
     *
     * @param uuid L'UUID du champion
     */
    @Override
    public void addChallengeWon(UUID uuid) {
        Faction faction = getFaction(uuid);
        if (faction !=null) {
            // Players without a faction are ignored and nothing is marked dirty.
            this.factionMembers.get(faction).get(uuid).addChallengeWon();
            markDirty();
        }
    }

    /**
     * Accesseur statique pour la clé du stockage
     */
    public static StorageKey<FactionStorage> getKey() {
        // Null until the registration event has fired.
        return key;
    }
}
