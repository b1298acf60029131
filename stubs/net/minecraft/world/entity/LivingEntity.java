// Stand-in for Minecraft's LivingEntity: health, effects, attribute base values and death.
package net.minecraft.world.entity;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health = 20.0F;
    /**
     * A fixed field here; Minecraft reads max health from the max-health attribute.
     */
    private float maxHealth = 20.0F;

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** Host: sets the health, as damage or healing would. */
    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, maxHealth));
    }

    /** A new instance of an effect replaces the one running. */
    public boolean addEffect(MobEffectInstance instance) {
        // Minecraft's addEffect merges a new instance into the running one instead.
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    /** Host: one tick of every running effect; those that run out are removed. */
    public void tickEffects() {
        effects.values().removeIf(e -> !e.tick());
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute is created on demand here; Minecraft returns null for an attribute the
        // entity lacks.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, this));
    }

    public Map<Attribute, AttributeInstance> getAttributes() {
        return attributes;
    }

    /** No modifiers exist here, so the value is the base value. */
    public double getAttributeValue(Attribute attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    /** Host: the entity dies from the given source; ManasCore's death event is told first. */
    public void die(DamageSource source) {
        this.health = 0;
        EntityEvents.DEATH_EVENT_NORMAL.invoker().die(this, source);
    }
}
