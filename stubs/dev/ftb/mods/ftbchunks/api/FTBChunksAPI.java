// Stand-in for FTB Chunks' FTBChunksAPI: the entry point to the claim manager.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final API INSTANCE = new API();

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        public ClaimedChunkManager getManager() {
            return manager;
        }
    }
}
