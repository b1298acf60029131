// Stand-in for FTB Chunks' ClaimedChunkManager: the claims by dimension and chunk.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> claims = new ConcurrentHashMap<>();

    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }

    /** Host: claims the chunk for the given team data, as the claim screen does. */
    public ClaimedChunk claim(ChunkDimPos pos, ChunkTeamData data) {
        ClaimedChunk chunk = new ClaimedChunk(data);
        claims.put(pos, chunk);
        return chunk;
    }

    /** Host: removes the claim. */
    public void unclaim(ChunkDimPos pos) {
        claims.remove(pos);
    }
}
