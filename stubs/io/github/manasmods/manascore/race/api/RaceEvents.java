// Stand-in for ManasCore's RaceEvents: SET_RACE is fired when an entity's race changes.
package io.github.manasmods.manascore.race.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public interface RaceEvents {
    Event<SetRace> SET_RACE = EventFactory.createLoop(SetRace.class);

    interface SetRace {
        EventResult set(RaceInstance oldInstance, LivingEntity living, RaceInstance newInstance, boolean evolution,
                        boolean teleportToSpawn, boolean raceMessage);
    }

    /** Host: the race of each entity that has one. */
    Map<LivingEntity, RaceInstance> RACES = new WeakHashMap<>();

    /** Host: sets an entity's race, as the race command does. */
    static void setRace(LivingEntity living, ManasRace race) {
        RaceInstance next = new RaceInstance(race);
        SET_RACE.invoker().set(RACES.get(living), living, next, false, false, true);
        RACES.put(living, next);
    }
}
