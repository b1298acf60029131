// Stand-in for ManasCore's EntityEvents: fired when a living entity dies.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public interface EntityEvents {
    Event<LivingDeath> DEATH_EVENT_NORMAL = EventFactory.createLoop(LivingDeath.class);

    interface LivingDeath {
        EventResult die(Entity entity, DamageSource source);
    }
}
