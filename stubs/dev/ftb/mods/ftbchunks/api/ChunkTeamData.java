// Stand-in for FTB Chunks' ChunkTeamData: who a claim belongs to: a team, or players as members.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Set;
import java.util.UUID;

public record ChunkTeamData(Team getTeam, Set<UUID> members) {
    public boolean isTeamMember(UUID uuid) {
        return members.contains(uuid) || getTeam != null && getTeam.getOwner().equals(uuid);
    }
}
