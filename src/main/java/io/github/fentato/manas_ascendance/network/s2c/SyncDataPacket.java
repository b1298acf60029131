/*
 * Carries the server's full snapshot for one player to the client: faction, reputation and wins,
 * challenges, meeting proposals, starting vote counts, active meetings, seats, influence values,
 * title profiles, faction maps, perk cooldowns and per-title wins. encode writes each part in
 * record order and the buffer constructor reads them back through the private read helpers in the
 * same order, so any field added must go in the same place on both sides. Collections travel as an
 * int count followed by the entries, and nested maps repeat that inside each entry. On the client
 * the packet is queued to ClientMenuSyncHandler.
 */
package io.github.fentato.manas_ascendance.network.s2c;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.handler.client.ClientMenuSyncHandler;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public record SyncDataPacket(
        int factionId,
        int reputation,
        int challengesWon,
        List<ChallengeData> challenges,
        List<MeetingData> meetings,
        Map<Integer, Integer> startingVoteCounts,
        List<Integer> activeMeetingTitleIds,
        Map<Integer, Map<Integer, UUID>> seatMap,
        double demonInfluence,
        double heroInfluence,
        Map<UUID, ClientFactionCache.TitleProfile> profiles,
        Map<Integer, Map<UUID, Integer>> factionMembersMap,
        Map<Integer, Map<UUID, Integer>> factionChallengesWonMap,
        Map<Integer, Long> perkCooldowns,
        Map<Integer, Integer> titleChallengesWon
) implements CustomPacketPayload {

    public static final Type<SyncDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "sync_data")
    );

    public static final StreamCodec<FriendlyByteBuf, SyncDataPacket> STREAM_CODEC =
            CustomPacketPayload.codec(SyncDataPacket::encode, SyncDataPacket::new);

    /**
     * Java evaluates these arguments left to right, so the reads follow encode: three ints,
     * challenges, meetings, vote counts, active ids, seats, two doubles, profiles, members,
     * challenge wins, cooldowns, title wins.
     */
    public SyncDataPacket(FriendlyByteBuf buf) {
        this(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                readChallenges(buf),
                readMeetings(buf),
                readVoteCounts(buf),
                readActiveMeetings(buf),
                readSeatMap(buf),
                buf.readDouble(),
                buf.readDouble(),
                readProfiles(buf),
                readFactionMembers(buf),
                readFactionChallengesWon(buf),
                readPerkCooldowns(buf),
                readTitleChallengesWon(buf)
        );
    }

    /**
     * Reads a count, then that many titleId and count int pairs, matching the last block of
     * encode; a repeated key keeps the later value.
     */
    private static Map<Integer, Integer> readTitleChallengesWon(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(buf.readInt(), buf.readInt());
        }
        return map;
    }

    /**
     * Each entry is an int perk id followed by a long, as written from perkCooldowns.
     */
    private static Map<Integer, Long> readPerkCooldowns(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<Integer, Long> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(buf.readInt(), buf.readLong());
        }
        return map;
    }

    /**
     * Two-level read: an outer count, then for each faction its id, a member count and UUID and
     * int pairs; e.g. faction 2 with one member is int 1, int 2, int 1, UUID, int.
     */
    private static Map<Integer, Map<UUID, Integer>> readFactionMembers(FriendlyByteBuf buf) {
        int mapSize = buf.readInt();
        Map<Integer, Map<UUID, Integer>> membersMap = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            int factionId = buf.readInt();
            int memberCount = buf.readInt();
            Map<UUID, Integer> members = new HashMap<>();
            for (int j = 0; j < memberCount; j++) {
                members.put(buf.readUUID(), buf.readInt());
            }
            membersMap.put(factionId, members);
        }
        return membersMap;
    }

    /**
     * Same layout as readFactionMembers, but the int per member holds challenges won; the wire
     * carries no labels, so the two blocks must not be swapped.
     */
    private static Map<Integer, Map<UUID, Integer>> readFactionChallengesWon(FriendlyByteBuf buf) {
        int mapSize = buf.readInt();
        Map<Integer, Map<UUID, Integer>> map = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            int factionId = buf.readInt();
            int memberCount = buf.readInt();
            Map<UUID, Integer> members = new HashMap<>();
            for (int j = 0; j < memberCount; j++) {
                members.put(buf.readUUID(), buf.readInt());
            }
            map.put(factionId, members);
        }
        return map;
    }

    /**
     * Each challenge is a fixed run of fields followed by two optional parts, each preceded by a
     * presence boolean: the title as an int id and the forfeited UUID. A false flag means no value
     * follows and the field becomes null.
     */
    private static List<ChallengeData> readChallenges(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<ChallengeData> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int id = buf.readInt();
            UUID challengee = buf.readUUID();
            UUID challenger = buf.readUUID();
            long createdAt = buf.readLong();
            long expiresAt = buf.readLong();
            boolean accepted = buf.readBoolean();
            boolean denied = buf.readBoolean();
            boolean active = buf.readBoolean();
            boolean hasTitle = buf.readBoolean();
            // Title ids are mapped back with ServerTitle.byId, the counterpart of the getId
            // written in encode.
            ServerTitle title = hasTitle ? ServerTitle.byId(buf.readInt()) : null;
            boolean hasForfeited = buf.readBoolean();
            UUID forfeited = hasForfeited ? buf.readUUID() : null;

            list.add(new ChallengeData(id, challengee, challenger, createdAt, expiresAt, accepted, denied, active, title, forfeited));
        }
        return list;
    }

    /**
     * Starting vote counts are int key and int count pairs.
     */
    private static Map<Integer, Integer> readVoteCounts(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(buf.readInt(), buf.readInt());
        return map;
    }

    /**
     * Constructor arguments are read in order: id, creator, creation time, heading, description,
     * accepted flag, title id, votes for and votes against, mirroring the meeting loop in encode.
     */
    private static List<MeetingData> readMeetings(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<MeetingData> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(new MeetingData(
                    buf.readInt(),
                    buf.readUUID(),
                    buf.readLong(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readBoolean(),
                    ServerTitle.byId(buf.readInt()),
                    buf.readInt(),
                    buf.readInt()
            ));
        }
        return list;
    }

    private static List<Integer> readActiveMeetings(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(buf.readInt());
        }
        return list;
    }

    /**
     * Per title id, a seat count, then seat index and UUID pairs.
     */
    private static Map<Integer, Map<Integer, UUID>> readSeatMap(FriendlyByteBuf buf) {
        int mapSize = buf.readInt();
        Map<Integer, Map<Integer, UUID>> seatMap = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            int titleId = buf.readInt();
            int seatCount = buf.readInt();
            Map<Integer, UUID> seats = new HashMap<>();
            for (int j = 0; j < seatCount; j++) {
                seats.put(buf.readInt(), buf.readUUID());
            }
            seatMap.put(titleId, seats);
        }
        return seatMap;
    }

    /**
     * Each profile is a UUID key, then seven ints and two longs in the order wins, rivalKilled,
     * losses, defenses, notoriety, valor, rankId, assignmentEpoch, protectionEpoch, matching
     * encode.
     */
    private static Map<UUID, ClientFactionCache.TitleProfile> readProfiles(FriendlyByteBuf buf) {
        int size = buf.readInt();
        System.out.println("DEBUG: Attempting to read " + size + " profiles.");
        Map<UUID, ClientFactionCache.TitleProfile> profiles = new HashMap<>();
        for (int i = 0; i < size; i++) {
            profiles.put(buf.readUUID(), new ClientFactionCache.TitleProfile(
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readLong(),
                    buf.readLong()
            ));
        }
        return profiles;
    }

    /**
     * Write order here defines the format; every block must stay in the same position as its read
     * in the buffer constructor.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(factionId);
        buf.writeInt(reputation);
        buf.writeInt(challengesWon);

        buf.writeInt(challenges.size());
        for (ChallengeData data : challenges) {
            buf.writeInt(data.getId());
            buf.writeUUID(data.getChallengee());
            buf.writeUUID(data.getChallenger());
            buf.writeLong(data.getCreatedAt());
            buf.writeLong(data.getExpiresAt());
            buf.writeBoolean(data.isAccepted());
            buf.writeBoolean(data.isDenied());
            buf.writeBoolean(data.isActive());

            // The optional title is written as a presence flag, followed by its id only when
            // present.
            Optional<ServerTitle> title = data.getTitle();
            buf.writeBoolean(title.isPresent());
            title.ifPresent(t -> buf.writeInt(t.getId()));

            // A null forfeited UUID is flagged false and nothing more is written for it.
            UUID forfeited = data.getForfeited();
            buf.writeBoolean(forfeited != null);
            if (forfeited != null) buf.writeUUID(forfeited);
        }

        buf.writeInt(meetings.size());
        for (MeetingData m : meetings) {
            buf.writeInt(m.getId());
            buf.writeUUID(m.getCreator());
            buf.writeLong(m.getCreatedAt());
            buf.writeUtf(m.getTitleMeeting());
            buf.writeUtf(m.getDescriptionMeeting());
            buf.writeBoolean(m.isAccepted());
            // Meeting titles are written without a presence flag, so every meeting sent must have
            // a title for getId to be called on.
            buf.writeInt(m.getTitle().getId());
            buf.writeInt(m.getNumberVote());
            buf.writeInt(m.getNumberAgainst());
        }

        buf.writeInt(startingVoteCounts.size());
        // Iteration order of the map does not matter because each entry carries its own key.
        startingVoteCounts.forEach((id, count) -> {
            buf.writeInt(id);
            buf.writeInt(count);
        });

        buf.writeInt(activeMeetingTitleIds.size());
        activeMeetingTitleIds.forEach(buf::writeInt);

        // For example one title with two occupied seats writes int 1, the title id, int 2, then
        // two index and UUID pairs.
        buf.writeInt(seatMap.size());
        seatMap.forEach((id, seats) -> {
            buf.writeInt(id);
            buf.writeInt(seats.size());
            seats.forEach((idx, uuid) -> {
                buf.writeInt(idx);
                buf.writeUUID(uuid);
            });
        });

        // The two doubles sit between the seat map and the profiles, matching the constructor's
        // two readDouble calls.
        buf.writeDouble(demonInfluence);
        buf.writeDouble(heroInfluence);

        buf.writeInt(profiles.size());
        profiles.forEach((uuid, profile) -> {
            buf.writeUUID(uuid);
            buf.writeInt(profile.wins());
            buf.writeInt(profile.rivalKilled());
            buf.writeInt(profile.losses());
            buf.writeInt(profile.defenses());
            buf.writeInt(profile.notoriety());
            buf.writeInt(profile.valor());
            buf.writeInt(profile.rankId());
            buf.writeLong(profile.assignmentEpoch());
            buf.writeLong(profile.protectionEpoch());
        });

        // Written as faction id, member count, then UUID and int pairs, read back by
        // readFactionMembers; the challenges-won block below uses the same layout.
        buf.writeInt(factionMembersMap.size());
        factionMembersMap.forEach((id, members) -> {
            buf.writeInt(id);
            buf.writeInt(members.size());
            members.forEach((uuid, rep) -> {
                buf.writeUUID(uuid);
                buf.writeInt(rep);
            });
        });

        buf.writeInt(factionChallengesWonMap.size());
        factionChallengesWonMap.forEach((id, members) -> {
            buf.writeInt(id);
            buf.writeInt(members.size());
            members.forEach((uuid, wins) -> {
                buf.writeUUID(uuid);
                buf.writeInt(wins);
            });
        });

        // Cooldowns go out as an int perk id and a long value, read back by readPerkCooldowns.
        buf.writeInt(perkCooldowns.size());
        perkCooldowns.forEach((perkId, lastUse) -> {
            buf.writeInt(perkId);
            buf.writeLong(lastUse);
        });

        buf.writeInt(titleChallengesWon.size());
        titleChallengesWon.forEach((titleId, count) -> {
            buf.writeInt(titleId);
            buf.writeInt(count);
        });
    }

    public void handle(NetworkManager.PacketContext context) {
        // Only the client handles this packet; the update is queued so ClientMenuSyncHandler runs
        // on the client's game thread.
        if (context.getEnvironment() == Env.CLIENT) {
            context.queue(() -> ClientMenuSyncHandler.handle(this));
        }
    }

    @Override
    public @NotNull CustomPacketPayload.Type<SyncDataPacket> type() {
        return TYPE;
    }
}
