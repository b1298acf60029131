// Stand-in for Minecraft's ClientPacketListener: the client's connection, answering PlayerInfo for players online.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** The info of a player online on the server, else null. */
    public PlayerInfo getPlayerInfo(UUID uuid) {
        // Reads the server's player list, not a client-side tab list as Minecraft does.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        return online == null ? null : new PlayerInfo(online.getGameProfile());
    }
}
