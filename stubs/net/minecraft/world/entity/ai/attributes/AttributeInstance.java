// Stand-in for Minecraft's AttributeInstance: an entity's base value of one attribute. A change of
// the base value fires Tensura's ATTRIBUTE_BASE_CHANGE_EVENT, as the Tensura mod hooks it in game.
package net.minecraft.world.entity.ai.attributes;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.world.entity.LivingEntity;

public class AttributeInstance {
    private final Attribute attribute;
    private final LivingEntity owner;
    private double baseValue;

    public AttributeInstance(Attribute attribute, LivingEntity owner) {
        this.attribute = attribute;
        this.owner = owner;
        // Minecraft starts from the attribute's default value instead.
        this.baseValue = 0;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    /** Host: the saved base value, read back without telling anyone, as loading a player does. */
    public void load(double value) {
        baseValue = value;
    }

    public void setBaseValue(double value) {
        double old = baseValue;
        if (old == value) return;
        baseValue = value;
        TensuraEntityEvents.ATTRIBUTE_BASE_CHANGE_EVENT.invoker().change(owner, this, old, value);
    }
}
