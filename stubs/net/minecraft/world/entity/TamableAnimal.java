// Stand-in for Minecraft's TamableAnimal: a pet with an owner, allied to that owner.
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

    @Override
    public boolean isAlliedTo(Entity other) {
        return other.getUUID().equals(ownerUUID) || super.isAlliedTo(other);
    }
}
