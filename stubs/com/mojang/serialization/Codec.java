// Stand-in for Mojang's DataFixerUpper Codec, reduced to a value <-> name mapping.
package com.mojang.serialization;

public interface Codec<A> {
    String encode(A value);

    A decode(String name);
}
