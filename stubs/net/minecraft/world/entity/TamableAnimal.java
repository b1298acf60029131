// Stand-in for Minecraft's TamableAnimal: a pet with an owner.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class TamableAnimal extends LivingEntity {
    private UUID ownerUUID;

    public TamableAnimal(Level level) {
        super(level);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /** Host: tames the animal for this owner. */
    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }
}
