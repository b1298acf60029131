// Stand-in for Minecraft's CustomPacketPayload: a mod packet with its type id and codec helper.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }

    interface Encoder<B, T> {
        void encode(T value, B buffer);
    }

    interface Decoder<B, T> {
        T decode(B buffer);
    }

    /** Builds a codec from a payload's own encode method and its buffer constructor. */
    static <B extends FriendlyByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(Encoder<B, T> encoder, Decoder<B, T> decoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, T value) {
                encoder.encode(value, buffer);
            }
        };
    }
}
