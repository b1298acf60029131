// Stand-in for Minecraft's SimpleSoundInstance: a plain sound; this host keeps nothing of it, as nothing reads it.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    /** A user-interface sound at the given pitch. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
