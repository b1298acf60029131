// Stand-in for Minecraft's ServerPlayer: a connected player; the chat it receives is printed and kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Host: every chat message this player received. */
    public final List<Component> receivedMessages = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        System.out.println("[chat to " + getGameProfile().getName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // Overlay is ignored, so action-bar text is kept as chat; Minecraft shows it above the
        // hotbar.
        sendSystemMessage(message);
    }
}
