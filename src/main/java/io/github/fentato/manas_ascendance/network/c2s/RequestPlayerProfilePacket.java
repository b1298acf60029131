/*
 * Asks the server for one player's profile by UUID. On the server thread, and only when the sender
 * is a ServerPlayer, the server, the requesting player and the requested UUID are passed to
 * ServerProfileResolver.resolveAndSend.
 */
package io.github.fentato.manas_ascendance.network.c2s;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.util.ServerProfileResolver;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;

public record RequestPlayerProfilePacket(UUID uuid) implements CustomPacketPayload {

    public static final Type<RequestPlayerProfilePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "request_player_profile")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestPlayerProfilePacket> STREAM_CODEC =
            CustomPacketPayload.codec(RequestPlayerProfilePacket::encode, RequestPlayerProfilePacket::new);

    public RequestPlayerProfilePacket(FriendlyByteBuf buf) {
        // The payload is just the UUID, read back exactly as encode writes it.
        this(buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(uuid);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.SERVER) {
            context.queue(() -> {
                Player player = context.getPlayer();
                // The pattern check skips the request when the context player is not a
                // ServerPlayer instead of failing on a cast.
                if (player instanceof ServerPlayer serverPlayer) {
                    ServerProfileResolver.resolveAndSend(serverPlayer.getServer(), serverPlayer, this.uuid);
                }
            });
        }
    }

    @Override
    public @NotNull Type<RequestPlayerProfilePacket> type() {
        return TYPE;
    }

}
