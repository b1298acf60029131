// Stand-in for Minecraft's SoundEvent: a sound; its id is not kept, as nothing reads it.
package net.minecraft.sounds;

public record SoundEvent() {
}
