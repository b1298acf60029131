/*
 * Holds the client's copy of faction, title, challenge and meeting state, which updateData
 * replaces with each server snapshot and the static getters read. Per-player lookups search the
 * nested faction maps or the title stats map. When the player is absent they fall back to 0, null
 * or Rank.D. All state is static, so every screen on the client sees the same values until the
 * next update.
 */
package io.github.fentato.manas_ascendance.client.helper;

import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.fentato.manas_ascendance.util.Rank;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClientFactionCache {
    /**
     * Per-player title statistics as received; a rankId below zero means no rank and is reported
     * as Rank.D by getRank.
     */
    public record TitleProfile(int wins, int rivalKilled, int losses, int defenses, int notoriety, int valor, int rankId, long assignmentEpoch, long protectionEpoch) {}

    private static Faction playerFaction = null;
    private static int playerReputation = 0;

    /**
     * Maps each perk to the epoch-millisecond time of its last use, which canUsePerk compares
     * against System.currentTimeMillis.
     */
    private static Map<Perks, Long> playerPerkCooldowns = new ConcurrentHashMap<>();

    private static int playerChallengesWon = 0;

    /**
     * Keyed by ServerTitle id rather than by the enum, because getStartingVoteCount looks values
     * up with title.getId().
     */
    private static final Map<Integer, Integer> startingVoteCounts = new ConcurrentHashMap<>();

    private static List<ChallengeData> activeChallenges = new ArrayList<>();

    /**
     * Faction to members, with each member UUID mapped to its reputation; getFaction, getMembers
     * and getReputation all read this map.
     */
    private static final Map<Faction, Map<UUID, Integer>> factionMembersData = new ConcurrentHashMap<>();

    private static double globalDemonInfluence = 50.0;
    private static double globalHeroInfluence = 50.0;

    private static final Map<Faction, Map<UUID, Integer>> factionChallengesWonData = new ConcurrentHashMap<>();

    /**
     * Title id to seat index to the UUID holding that seat.
     */
    private static final Map<Integer, Map<Integer, UUID>> titleSeats = new ConcurrentHashMap<>();

    private static List<MeetingData> activeMeetings = new ArrayList<>();

    private static final Set<ServerTitle> activeMeetingTitles = ConcurrentHashMap.newKeySet();

    private static final Map<UUID, TitleProfile> playerTitleStats = new ConcurrentHashMap<>();

    private static final Map<ServerTitle, Integer> titleChallengesWonData = new ConcurrentHashMap<>();

    /**
     * Every argument must be non-null, since each is copied or passed to putAll without a check.
     * The two lists are copied into new ArrayLists and reassigned, so a list handed out earlier by
     * getChallenges or getMeetings keeps its old contents, while the final maps are cleared and
     * refilled in place.
     */
    public static void updateData(Faction faction, int rep, int wins, List<ChallengeData> challenges, List<MeetingData> meetings,
                                  Set<ServerTitle> activeTitles, Map<Integer, Map<Integer, UUID>> seats, double demon, double hero,
                                  Map<UUID, TitleProfile> statsMap,
                                  Map<Faction, Map<UUID, Integer>> incomingFactionMembers,
                                  Map<Integer, Integer> votes,
                                  Map<Faction, Map<UUID, Integer>> incomingChallengesWon,
                                  Map<Perks, Long> incomingCooldowns,
                                  Map<ServerTitle, Integer> incomingTitleChallengesWon) {
        playerFaction = faction;
        playerReputation = rep;
        playerChallengesWon = wins;
        activeChallenges = new ArrayList<>(challenges);
        activeMeetings = new ArrayList<>(meetings);
        activeMeetingTitles.clear(); activeMeetingTitles.addAll(activeTitles);
        titleSeats.clear(); titleSeats.putAll(seats);
        globalDemonInfluence = demon; globalHeroInfluence = hero;
        playerTitleStats.clear(); playerTitleStats.putAll(statsMap);

        factionMembersData.clear(); factionMembersData.putAll(incomingFactionMembers);
        factionChallengesWonData.clear(); factionChallengesWonData.putAll(incomingChallengesWon);
        startingVoteCounts.clear(); startingVoteCounts.putAll(votes);

        playerPerkCooldowns.clear();
        playerPerkCooldowns.putAll(incomingCooldowns);

        // These entries are merged into the existing map, so a title missing from the incoming map
        // keeps its previous count.
        titleChallengesWonData.putAll(incomingTitleChallengesWon);
    }

    /**
     * Returns the first faction whose member map contains the UUID, or null when the player is in
     * none; if a UUID were listed under several factions, map iteration order decides which one is
     * returned.
     */
    public static Faction getFaction(UUID uuid) {
        for (Map.Entry<Faction, Map<UUID, Integer>> entry : factionMembersData.entrySet()) {
            if (entry.getValue().containsKey(uuid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static int getChallengesWon() { return playerChallengesWon; }
    public static int getChallengesWon(ServerTitle title) { return titleChallengesWonData.getOrDefault(title, 0); }

    public static List<ChallengeData> getChallenges() { return activeChallenges; }
    public static List<MeetingData> getMeetings() { return activeMeetings; }

    public static boolean isMeetingActive(ServerTitle title) { return activeMeetingTitles.contains(title); }

    public static double getDemonInfluence() { return globalDemonInfluence; }
    public static double getHeroInfluence() { return globalHeroInfluence; }

    /**
     * Example: a title whose id is 3 returns startingVoteCounts.get(3), or 0 when no count was
     * sent for it.
     */
    public static int getStartingVoteCount(ServerTitle title) { return startingVoteCounts.getOrDefault(title.getId(), 0); }

    public static List<UUID> getMembers(Faction f) {
        Map<UUID, Integer> data = factionMembersData.get(f);
        return data != null ? new ArrayList<>(data.keySet()) : new ArrayList<>();
    }

    /**
     * Searches every faction's win map and returns the first match, so a player not listed under
     * any faction reads as 0 wins.
     */
    public static int getChallengesWon(UUID uuid) {
        for (var map : factionChallengesWonData.values()) {
            if (map.containsKey(uuid)) return map.get(uuid);
        }
        return 0;
    }

    public static int getReputation(UUID uuid) {
        for (var map : factionMembersData.values()) {
            if (map.containsKey(uuid)) return map.get(uuid);
        }
        return 0;
    }

    public static Map<Integer, UUID> getSeatsForTitle(ServerTitle title) { return titleSeats.getOrDefault(title.getId(), Collections.emptyMap()); }

    /**
     * Both a missing profile and a negative rankId give Rank.D.
     */
    public static Rank getRank(UUID uuid) {
        TitleProfile p = playerTitleStats.get(uuid);
        return (p != null && p.rankId >= 0) ? Rank.byId(p.rankId) : Rank.D;
    }

    public static int getNotoriety(UUID uuid) { TitleProfile p = playerTitleStats.get(uuid); return p != null ? p.notoriety : 0; }

    public static int getValor(UUID uuid) { TitleProfile p = playerTitleStats.get(uuid); return p != null ? p.valor : 0; }

    public static int getWins(UUID uuid) { TitleProfile p = playerTitleStats.get(uuid); return p != null ? p.wins : 0; }

    public static int getRivalKilled(UUID uuid) { TitleProfile p = playerTitleStats.get(uuid); return p != null ? p.rivalKilled : 0; }

    /**
     * Scans the title's seats linearly for the UUID and returns the seat index boxed, or null when
     * the title has no seats or the player holds none of them.
     */
    public static Integer getClientSeatIndex(ServerTitle title, UUID uuid) {
        Map<Integer, UUID> seats = titleSeats.get(title.getId());
        if (seats == null) return null;
        for (var entry : seats.entrySet()) {
            if (entry.getValue().equals(uuid)) return entry.getKey();
        }
        return null;
    }

    /**
     * The perk must belong to the player's faction or to CHAOS, must be off cooldown, and must
     * need no more influence than its side currently has. A perk with no recorded use counts as
     * cooled down. Example: a cooldown of 2.5 seconds becomes 2500 ms, so a perk last used 2400 ms
     * ago is refused.
     */
    public static boolean canUsePerk(Perks perk) {
        if (perk.getFaction() != playerFaction && perk.getFaction() != Faction.CHAOS) { return false; }

        Long lastUse = playerPerkCooldowns.get(perk);
        long cooldownMs = (long) (perk.getCooldown() * 1000.0);

        boolean cooledDown = lastUse == null || (System.currentTimeMillis() - lastUse >= cooldownMs);

        // Only MAJIN perks are checked against demon influence; every other faction, CHAOS
        // included, is checked against hero influence.
        double currentInfluence = (perk.getFaction() == Faction.MAJIN) ? globalDemonInfluence : globalHeroInfluence;
        boolean hasInfluence = perk.getInfluenceRequired() <= currentInfluence;

        return cooledDown && hasInfluence;
    }

    /**
     * Returns a fresh list of seat holders, which is empty when the title has no seats.
     */
    public static List<UUID> getTitleHolders(ServerTitle title) {
        return new ArrayList<>(getSeatsForTitle(title).values());
    }

    public static boolean isHero(UUID uuid) { return getTitleHolders(ServerTitle.HERO).contains(uuid); }
    public static boolean isDemonLord(UUID uuid) { return getTitleHolders(ServerTitle.DEMON_LORD).contains(uuid); }

    public static TitleProfile getPlayerStats(UUID uuid) { return playerTitleStats.get(uuid); }
}
