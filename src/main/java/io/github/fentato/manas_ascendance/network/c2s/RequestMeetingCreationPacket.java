/*
 * Carries a client's proposal for a new meeting, with a heading, a description and a server title.
 * On the server the proposal is added to the overworld's meeting storage under the sending
 * player's UUID. The storage is then marked dirty so the change persists, and a snapshot is pushed
 * to every player so open menus show the new entry.
 */
package io.github.fentato.manas_ascendance.network.c2s;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public record RequestMeetingCreationPacket(UUID creator, String titleMeeting, String descriptionMeeting, ServerTitle title) implements CustomPacketPayload {

    public static final Type<RequestMeetingCreationPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "request_meeting_creation")
    );

    public static final StreamCodec<FriendlyByteBuf, RequestMeetingCreationPacket> STREAM_CODEC =
            CustomPacketPayload.codec(RequestMeetingCreationPacket::encode, RequestMeetingCreationPacket::new);

    public RequestMeetingCreationPacket(FriendlyByteBuf buf) {
        // Decoding must follow encode exactly: UUID, heading string, description string, then the
        // title enum.
        this(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readEnum(ServerTitle.class));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(creator);
        buf.writeUtf(titleMeeting);
        buf.writeUtf(descriptionMeeting);
        buf.writeEnum(title);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.SERVER) {
            context.queue(() -> {
                // Meetings are always read from the overworld's storage, whatever dimension the
                // sender is in.
                IMeeting storage = ManasAscendanceStorages.getMeetings(context.getPlayer().level().getServer().overworld());

                // The creator recorded is the connected player; the creator field of the payload
                // is only carried on the wire.
                storage.addMeeting(title, context.getPlayer().getUUID(), titleMeeting, descriptionMeeting);
                storage.markDirty();
                MenuSyncHandler.sendSnapshotToAll(context.getPlayer().getServer());
            });
        }
    }

    @Override
    public @NotNull Type<RequestMeetingCreationPacket> type() {
        return TYPE;
    }
}
