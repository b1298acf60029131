/*
 * Carries a client's request to start or end the meeting for one server title, and on the server
 * records the sender's starting vote. When the stored votes let the meeting start, they are
 * cleared and the meeting state is toggled: an inactive meeting becomes active, an active one is
 * ended. Every accepted vote is saved through markDirty and followed by a fresh snapshot to all
 * players.
 */
package io.github.fentato.manas_ascendance.network.c2s;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

public record RequestMeetingCall(UUID creator, ServerTitle title) implements CustomPacketPayload {

    public static final Type<RequestMeetingCall> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "request_meeting_call")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestMeetingCall> STREAM_CODEC =
            CustomPacketPayload.codec(RequestMeetingCall::encode, RequestMeetingCall::new);

    public RequestMeetingCall(FriendlyByteBuf buf) {
        // Reads the UUID then the enum, the order encode writes them; changing one side alone
        // misaligns the stream.
        this(buf.readUUID(), buf.readEnum(ServerTitle.class));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(creator);
        buf.writeEnum(title);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.SERVER) {
            // The work is queued onto the server thread because it reads and changes world storage
            // and sends messages to players.
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                IMeeting storage = ManasAscendanceStorages.getMeetings(player.level().getServer().overworld());

                // Votes are keyed by the connected player, not by the creator field carried in the
                // payload.
                UUID senderId = player.getUUID();

                // A second vote from the same player for the same title is refused with a red
                // message and returns early, so nothing is saved or synced.
                if (storage.hasPlayerVoted(title, senderId)) {
                    player.sendSystemMessage(Component.translatable("manas_ascendance.meeting.start.already_voted").withStyle(ChatFormatting.RED));
                    return;
                }

                storage.addStartingVote(title, senderId);
                if (storage.canMeetingStart(title)) {
                    // Votes are cleared before the toggle, so the next start or end needs a fresh
                    // round of votes; e.g. an inactive meeting that reaches the threshold becomes
                    // active, and reaching it again ends it.
                    storage.resetStartingVotes(title);
                    if (storage.isMeetingActive(title)) storage.endMeeting(title, player.getServer());
                    else storage.setMeetingActive(title, true);
                }
                storage.markDirty();
                MenuSyncHandler.sendSnapshotToAll(player.getServer());
            });
        }
    }

    @Override
    public @NotNull Type<RequestMeetingCall> type() {
        return TYPE;
    }
}
