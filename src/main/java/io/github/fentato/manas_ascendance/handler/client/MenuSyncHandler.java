/*
 * Gathers, on the server, everything one player's menu screens show and sends it as a single
 * SyncDataPacket. This covers the player's faction, reputation and wins, their challenges, the
 * meetings of their title, the seat holders and their profiles for every title, the members of
 * every faction, perk cooldowns and per-title challenge counts. Every read goes to the overworld
 * storages. Enums are flattened to ids and dates to epoch milliseconds, which
 * ClientMenuSyncHandler turns back. sendSnapshotToAll repeats this for each online player.
 */
package io.github.fentato.manas_ascendance.handler.client;

import dev.architectury.networking.NetworkManager;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.network.s2c.SyncDataPacket;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.storage.faction.IFaction;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.Rank;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the menu snapshot of one player from the four overworld storages and sends it.
 */
public class MenuSyncHandler {

    public static void sendSnapshot(ServerPlayer player) {
        // Storages are always looked up on the overworld, whatever dimension the player is in,
        // because that is the level they are registered on.
        ServerLevel overworld = player.getServer().overworld();
        IFaction factions = ManasAscendanceStorages.getFactionStorage(overworld);
        ITitle titles = ManasAscendanceStorages.getTitleStorage(overworld);
        IChallenge challenges = ManasAscendanceStorages.getChallenges(overworld);
        IMeeting meetings = ManasAscendanceStorages.getMeetings(overworld);
        UUID uuid = player.getUUID();

        Faction faction = factions.getFaction(uuid);
        // The player receives the challenges they sent and those sent to them, in any state,
        // ordered by id as getAllChallenges returns them.
        List<ChallengeData> playerChallenges = challenges.getAllChallenges().stream()
                .filter(c -> uuid.equals(c.getChallenger()) || uuid.equals(c.getChallengee()))
                .toList();
        // Only holders of a title see that title's proposals.
        ServerTitle playerTitle = titles.getTitle(uuid);
        // A player without a title gets an empty list; otherwise only the data part of each
        // meeting entry is sent.
        List<MeetingData> playerMeetings = playerTitle == null ? List.of()
                : meetings.getMeetings(playerTitle).stream().map(entry -> entry.data).toList();

        Map<Integer, Integer> voteCounts = new HashMap<>();
        List<Integer> activeMeetings = new ArrayList<>();
        Map<Integer, Map<Integer, UUID>> seatMap = new HashMap<>();
        Map<UUID, ClientFactionCache.TitleProfile> profiles = new HashMap<>();
        Map<Integer, Integer> titleChallengesWon = new HashMap<>();
        // One pass over every title fills the vote counts, the active meeting ids, the per-title
        // challenge wins, the seat map and the holder profiles. Every title gets a seat map entry,
        // even when no seat is held.
        for (ServerTitle title : ServerTitle.values()) {
            voteCounts.put(title.getId(), meetings.getStartingVoteCount(title));
            if (meetings.isMeetingActive(title)) activeMeetings.add(title.getId());
            titleChallengesWon.put(title.getId(), titles.getTitleChallengesWon(title));
            Map<Integer, UUID> seats = new HashMap<>();
            // Seats run from 1 to the title's maximum and empty ones are skipped. For example, a
            // three-seat title with seats 1 and 3 taken yields a map with keys 1 and 3 only.
            for (int seat = 1; seat <= titles.getMaxSeats(title); seat++) {
                UUID owner = titles.getOwner(title, seat);
                if (owner == null) continue;
                seats.put(seat, owner);
                Rank rank = titles.getRank(owner);
                // A player found in several seats gets one profile, rewritten with the same data
                // each time. A missing rank is sent as -1 and a missing date as 0.
                profiles.put(owner, new ClientFactionCache.TitleProfile(titles.getWins(owner), titles.getRivalKilled(owner),
                        titles.getLosses(owner), titles.getDefenses(owner), titles.getNotoriety(owner), titles.getValor(owner),
                        rank == null ? -1 : rank.getId(), toEpoch(titles.getAssignmentDate(owner)), toEpoch(titles.getProtectionTime(owner))));
            }
            seatMap.put(title.getId(), seats);
        }

        Map<Integer, Map<UUID, Integer>> factionMembers = new HashMap<>();
        Map<Integer, Map<UUID, Integer>> factionChallengesWon = new HashMap<>();
        for (Faction f : Faction.values()) {
            Map<UUID, Integer> reputations = new HashMap<>();
            Map<UUID, Integer> wins = new HashMap<>();
            // Every member of every faction is listed with their reputation and wins, not just the
            // receiving player, so the client can show whole faction rosters.
            for (UUID member : factions.getMembers(f)) {
                reputations.put(member, factions.getReputation(member));
                wins.put(member, factions.getChallengesWon(member));
            }
            factionMembers.put(f.getId(), reputations);
            factionChallengesWon.put(f.getId(), wins);
        }

        Map<Integer, Long> perkCooldowns = new HashMap<>();
        factions.getPerkCooldowns(uuid).forEach((perk, lastUse) -> perkCooldowns.put(perk.getId(), lastUse));

        // A player without a faction is sent as -1. The two influence values are read through the
        // influence keys of DEMON_LORD and HERO.
        NetworkManager.sendToPlayer(player, new SyncDataPacket(
                faction == null ? -1 : faction.getId(),
                factions.getReputation(uuid),
                factions.getChallengesWon(uuid),
                playerChallenges,
                playerMeetings,
                voteCounts,
                activeMeetings,
                seatMap,
                titles.getInfluence(ServerTitle.DEMON_LORD.getInfluence()),
                titles.getInfluence(ServerTitle.HERO.getInfluence()),
                profiles,
                factionMembers,
                factionChallengesWon,
                perkCooldowns,
                titleChallengesWon
        ));
    }

    /**
     * Sends a fresh snapshot to every online player, so each open screen shows a change.
     */
    public static void sendSnapshotToAll(MinecraftServer server) {
        // A full snapshot is built separately for each player, so the work grows with the number
        // of players times the size of the storages.
        server.getPlayerList().getPlayers().forEach(MenuSyncHandler::sendSnapshot);
    }

    private static long toEpoch(LocalDateTime date) {
        // A null date becomes 0. The date is read in the server's default time zone, so 12:00 on a
        // server at UTC+2 gives the epoch milliseconds of 10:00 UTC.
        return date == null ? 0L : date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
