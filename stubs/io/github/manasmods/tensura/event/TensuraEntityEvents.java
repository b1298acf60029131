// Stand-in for Tensura's TensuraEntityEvents: fired when an attribute's base value changes.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public interface TensuraEntityEvents {
    Event<AttributeBaseChange> ATTRIBUTE_BASE_CHANGE_EVENT = EventFactory.createLoop(AttributeBaseChange.class);

    interface AttributeBaseChange {
        EventResult change(LivingEntity entity, AttributeInstance instance, double oldValue, double newValue);
    }
}
