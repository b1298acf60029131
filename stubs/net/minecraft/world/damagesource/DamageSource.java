// Stand-in for Minecraft's DamageSource: what caused damage, with the entity responsible if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /**
     * Takes no damage type, unlike Minecraft's.
     */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
