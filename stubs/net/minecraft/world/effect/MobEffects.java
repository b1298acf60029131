// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = new MobEffect("minecraft:speed");
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("minecraft:slowness");
    public static final MobEffect DIG_SPEED = new MobEffect("minecraft:haste");
    public static final MobEffect DAMAGE_BOOST = new MobEffect("minecraft:strength");
    public static final MobEffect DAMAGE_RESISTANCE = new MobEffect("minecraft:resistance");
}
