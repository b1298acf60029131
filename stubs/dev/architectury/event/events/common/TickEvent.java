// Stand-in for Architectury's TickEvent: after each player's and each server level's tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public interface TickEvent {
    Event<PlayerTick> PLAYER_POST = EventFactory.createLoop(PlayerTick.class);
    Event<ServerLevelTick> SERVER_LEVEL_POST = EventFactory.createLoop(ServerLevelTick.class);

    interface PlayerTick {
        void tick(Player player);
    }

    interface ServerLevelTick {
        void tick(ServerLevel level);
    }
}
