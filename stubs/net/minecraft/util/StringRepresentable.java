// Stand-in for Minecraft's StringRepresentable: enums with a serialized name and a codec over it.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        // Empty codec, unlike Minecraft's name-based one.
        return new Codec<>() {
        };
    }
}
