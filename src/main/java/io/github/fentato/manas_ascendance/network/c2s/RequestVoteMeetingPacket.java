/*
 * Records one player's vote for or against a proposed meeting, found by its id within a server
 * title. On the server the vote counts only while that title's meeting is active and the proposal
 * exists and is not yet accepted; otherwise the request is dropped with no message. MeetingData
 * decides whether the vote changes anything, and only a change is saved, broadcast as a snapshot
 * to all players and confirmed to the voter in green.
 */
package io.github.fentato.manas_ascendance.network.c2s;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

public record RequestVoteMeetingPacket(int id, ServerTitle title, boolean vote, UUID voter) implements CustomPacketPayload {

    public static final Type<RequestVoteMeetingPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "request_vote_meeting")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestVoteMeetingPacket> STREAM_CODEC =
            CustomPacketPayload.codec(RequestVoteMeetingPacket::encode, RequestVoteMeetingPacket::new);

    public RequestVoteMeetingPacket(FriendlyByteBuf buf) {
        // Wire order is int id, title enum, boolean vote, UUID voter, the same order encode
        // writes.
        this(buf.readInt(), buf.readEnum(ServerTitle.class), buf.readBoolean(), buf.readUUID());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(id);
        buf.writeEnum(title);
        buf.writeBoolean(vote);
        buf.writeUUID(voter);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.SERVER) {
            context.queue(() -> {
                ServerPlayer player = (ServerPlayer) context.getPlayer();
                MinecraftServer server = player.level().getServer();
                ServerLevel overworld = server.overworld();

                IMeeting storage = ManasAscendanceStorages.getMeetings(overworld);
                // A null storage ends the handler without any effect.
                if (storage != null) {

                    // Votes on proposals of a title whose meeting has not been started are
                    // ignored, so voting needs a successful meeting call first.
                    if (!storage.isMeetingActive(title)) return;

                    MeetingData meetingData = storage.getMeetingById(title, id);
                    // Unknown ids and accepted proposals are both closed to further votes.
                    if (meetingData == null || meetingData.isAccepted()) return;

                    String msgKey;
                    boolean changed;

                    // The voter field of the payload is not used here; the vote is credited to the
                    // connected player.
                    UUID senderId = player.getUUID();

                    if (vote) {
                        changed = meetingData.addVoteFor(senderId);
                        msgKey = "manas_ascendance.meeting.voted_for";
                    } else {
                        changed = meetingData.addVoteAgainst(senderId);
                        msgKey = "manas_ascendance.meeting.voted_against";
                    }

                    // When addVoteFor or addVoteAgainst returns false, nothing is saved, synced or
                    // messaged, so the player gets no confirmation.
                    if (changed) {
                        storage.markDirty();
                        MenuSyncHandler.sendSnapshotToAll(server);

                        player.sendSystemMessage(Component.translatable(msgKey).withStyle(ChatFormatting.GREEN));
                    }
                }
            });
        }
    }

    @Override
    public @NotNull Type<RequestVoteMeetingPacket> type() {
        return TYPE;
    }

}
