// Stand-in for Mojang's DataFixerUpper Codec: only the type, as the mod declares a codec and never runs it.
package com.mojang.serialization;

public interface Codec<A> {
}
