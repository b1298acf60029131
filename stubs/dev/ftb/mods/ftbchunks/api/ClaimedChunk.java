// Stand-in for FTB Chunks' ClaimedChunk: a claimed chunk, by the team data that claimed it.
package dev.ftb.mods.ftbchunks.api;

public record ClaimedChunk(ChunkTeamData getTeamData) {
}
