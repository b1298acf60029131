// Stand-in for Minecraft's SoundEvents: the one sound the screens play.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent();
}
