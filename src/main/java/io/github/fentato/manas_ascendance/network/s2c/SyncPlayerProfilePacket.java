/*
 * Carries one player's name and optional signed skin texture from server to client. There the
 * handler either caches the name alone or builds a profile with a textures property, resolves its
 * skin and passes both to ScreenHelper. On the wire come the UUID, the name and a texture flag;
 * only when the flag is set do the value and a signature flag follow, then the signature if that
 * flag is set.
 */
package io.github.fentato.manas_ascendance.network.s2c;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.client.helper.ScreenHelper;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A player's name and, when the profile has one, its signed skin texture, sent in answer to a
 * RequestPlayerProfilePacket.
 */
public record SyncPlayerProfilePacket(UUID uuid, String name, boolean hasTexture, String value, String signature) implements CustomPacketPayload {

    public static final Type<SyncPlayerProfilePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "sync_player_profile")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncPlayerProfilePacket> STREAM_CODEC =
            CustomPacketPayload.codec(SyncPlayerProfilePacket::encode, SyncPlayerProfilePacket::new);

    public SyncPlayerProfilePacket(FriendlyByteBuf buf) {
        // Decoding goes through the private constructor because value and signature depend on
        // hasTexture, which must be read first.
        this(buf.readUUID(), buf.readUtf(), buf.readBoolean(), buf);
    }

    private SyncPlayerProfilePacket(UUID uuid, String name, boolean hasTexture, FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so value is read before the signature flag. When
        // hasTexture is false, the && short-circuits and nothing more is read, matching what
        // encode writes.
        this(uuid, name, hasTexture, hasTexture ? buf.readUtf() : null, hasTexture && buf.readBoolean() ? buf.readUtf() : null);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(uuid);
        buf.writeUtf(name);
        buf.writeBoolean(hasTexture);
        if (hasTexture) {
            buf.writeUtf(value);
            // A null signature is written as false with no string, so decoding yields null again.
            buf.writeBoolean(signature != null);
            if (signature != null) buf.writeUtf(signature);
        }
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.CLIENT) {
            // Queued so the profile and skin work runs on the client's main thread rather than the
            // network thread.
            context.queue(() -> {
                if (hasTexture) {
                    GameProfile profile = new GameProfile(uuid, name);
                    profile.getProperties().put("textures", new Property("textures", value, signature));
                    // The skin is resolved from the textures property just attached, and its
                    // texture is passed on together with the UUID and name.
                    ScreenHelper.cacheSkinAndApply(uuid, name, Minecraft.getInstance().getSkinManager().getInsecureSkin(profile).texture());
                } else {
                    // Without a texture, only the name is cached for this UUID.
                    ScreenHelper.cacheName(uuid, name);
                }
            });
        }
    }

    @Override
    public @NotNull Type<SyncPlayerProfilePacket> type() {
        // The same TYPE is used for registration in both ManasAscendance and
        // ManasAscendanceClient, so packets route to this record.
        return TYPE;
    }
}
