// Stand-in for Minecraft's ServerLevel: a server-side dimension whose game time the server advances.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server);
    }

    /** Host: sets the game time, as the time command does. */
    public void setGameTime(long time) {
        this.gameTime = time;
    }
}
