// Stand-in for Architectury's NetworkManager, for one local client speaking for one server player.
// A payload sent either way is encoded with its registered codec and decoded again before the
// receiver on the other side runs; server-side handlers queue onto the server thread.
package dev.architectury.networking;

import dev.architectury.utils.Env;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<FriendlyByteBuf, ?>> CODECS = new ConcurrentHashMap<>();
    private static final Map<Side, Map<CustomPacketPayload.Type<?>, NetworkReceiver<?>>> RECEIVERS = Map.of(
            Side.S2C, new ConcurrentHashMap<>(), Side.C2S, new ConcurrentHashMap<>());
    private static ServerPlayer clientServerPlayer;
    private static Player clientPlayer;

    public enum Side {
        S2C, C2S
    }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        Env getEnvironment();

        void queue(Runnable runnable);
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<FriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        CODECS.put(type, codec);
        RECEIVERS.get(side).put(type, receiver);
    }

    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        CODECS.put(type, codec);
    }

    /** Host: the local client is now connected as this server player. */
    public static void connectClient(ServerPlayer serverPlayer, Player localPlayer) {
        clientServerPlayer = serverPlayer;
        clientPlayer = localPlayer;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = clientServerPlayer;
        if (sender == null) throw new IllegalStateException("The client is not connected");
        deliver(Side.C2S, payload, new Context(sender, Env.SERVER, r -> sender.getServer().execute(r)));
    }

    /** Reaches the local client only when it speaks for this player; other players have no client here. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != clientServerPlayer || clientPlayer == null) return;
        // This client-side queue runs the task at once on the caller's thread, unlike
        // Architectury, which queues it onto the client thread.
        deliver(Side.S2C, payload, new Context(clientPlayer, Env.CLIENT, Runnable::run));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Side side, T payload, PacketContext context) {
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) CODECS.get(payload.type());
        if (codec == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        NetworkReceiver<T> receiver = (NetworkReceiver<T>) RECEIVERS.get(side).get(payload.type());
        if (receiver == null) return;
        T decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        receiver.receive(decoded, context);
    }

    private record Context(Player getPlayer, Env getEnvironment, java.util.function.Consumer<Runnable> queue) implements PacketContext {
        @Override
        public void queue(Runnable runnable) {
            queue.accept(runnable);
        }
    }
}
