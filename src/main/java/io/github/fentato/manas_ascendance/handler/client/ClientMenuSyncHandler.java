/*
 * Converts the integer ids of a received SyncDataPacket back into Faction, ServerTitle and Perks
 * values. It passes the whole snapshot to ClientFactionCache in a single updateData call, so the
 * cache is replaced from one packet at a time. Values that need no conversion, such as reputation,
 * challenges, meetings, seats and profiles, are passed on as they arrived.
 */
package io.github.fentato.manas_ascendance.handler.client;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.network.s2c.SyncDataPacket;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Turns the ids of a received snapshot back into factions, titles and perks for ClientFactionCache.
 */
public class ClientMenuSyncHandler {

    public static void handle(SyncDataPacket packet) {
        // MenuSyncHandler sends -1 for a player with no faction, so byId receives -1 in that case.
        Faction faction = Faction.byId(packet.factionId());
        // Collected into a set, so duplicate ids leave one title each.
        Set<ServerTitle> activeMeetings = packet.activeMeetingTitleIds().stream().map(ServerTitle::byId).collect(Collectors.toSet());

        Map<Faction, Map<UUID, Integer>> members = new HashMap<>();
        // Only the outer keys are converted; each inner member map is kept as sent. If two ids
        // turned into the same key, the later map would replace the earlier one.
        packet.factionMembersMap().forEach((id, map) -> members.put(Faction.byId(id), map));
        Map<Faction, Map<UUID, Integer>> challengesWon = new HashMap<>();
        packet.factionChallengesWonMap().forEach((id, map) -> challengesWon.put(Faction.byId(id), map));
        Map<Perks, Long> cooldowns = new HashMap<>();
        // Cooldowns keep the last-use value exactly as the server sent it; only the perk id is
        // turned back into a Perks value.
        packet.perkCooldowns().forEach((id, lastUse) -> cooldowns.put(Perks.byId(id), lastUse));
        Map<ServerTitle, Integer> titleChallengesWon = new HashMap<>();
        packet.titleChallengesWon().forEach((id, count) -> titleChallengesWon.put(ServerTitle.byId(id), count));

        ClientFactionCache.updateData(faction, packet.reputation(), packet.challengesWon(), packet.challenges(), packet.meetings(),
                activeMeetings, packet.seatMap(), packet.demonInfluence(), packet.heroInfluence(), packet.profiles(),
                members, packet.startingVoteCounts(), challengesWon, cooldowns, titleChallengesWon);
    }
}
