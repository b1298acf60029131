// Stand-in for Tensura's TensuraAttributes: the two attributes whose sum is a player's EP.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraAttributes {
    public static final Attribute MAX_AURA = new Attribute("tensura:max_aura");
    public static final Attribute MAX_MAGICULE = new Attribute("tensura:max_magicule");
}
