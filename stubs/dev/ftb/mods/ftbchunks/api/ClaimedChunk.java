// Stand-in for FTB Chunks' ClaimedChunk: a claimed chunk and the team data that claimed it.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public record ClaimedChunk(ChunkDimPos getPos, ChunkTeamData getTeamData) {
}
