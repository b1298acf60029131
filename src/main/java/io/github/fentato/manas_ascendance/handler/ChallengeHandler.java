/*
 * Ends an active challenge when one of its two participants dies at the hands of the other,
 * counting a tamed pet as acting for its owner. On each living death on the server, the victim and
 * the attacker are both reduced to player UUIDs through resolveParticipant. The overworld's
 * challenge storage is then scanned for an active challenge pairing those two, in either role. A
 * match is handed to endChallenge with the killer's UUID before the victim's, and the menu
 * snapshot is then broadcast to everyone.
 */
package io.github.fentato.manas_ascendance.handler;

import dev.architectury.event.EventResult;

import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.skill.api.EntityEvents;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ChallengeHandler {

    /**
     * Each call registers another death listener, so this belongs in one-time setup.
     */
    public static void init() {
        EntityEvents.DEATH_EVENT_NORMAL.register((entity, source) -> {
            if (!(entity instanceof LivingEntity livingEntity)) {
                return EventResult.pass();
            }

            Level level = entity.level();
            // Challenge storage only exists server side, so deaths seen in a client level are
            // skipped.
            if (!(level instanceof ServerLevel serverLevel)) {
                return EventResult.pass();
            }

            // Resolve the victim UUID (player or their tamed pet)
            UUID victimUUID = resolveParticipant(livingEntity);
            if (victimUUID == null) {
                return EventResult.pass();
            }

            // Resolve the killer from the damage source entity
            Entity attacker = source.getEntity();
            if (attacker == null) {
                return EventResult.pass();
            }

            UUID killerUUID = resolveParticipant(attacker);
            // A pet killing its own owner resolves both sides to the same UUID, so that death
            // cannot end a challenge.
            if (killerUUID == null || killerUUID.equals(victimUUID)) {
                return EventResult.pass();
            }

            // Check if an active challenge exists between these two participants
            IChallenge challenges = ManasAscendanceStorages.getChallenges(serverLevel.getServer().overworld());
            if (challenges == null) {
                return EventResult.pass();
            }

            ChallengeData matchingChallenge = null;
            // Inactive challenges are skipped, and the scan stops at the first active match even
            // if another challenge pairs the same two players.
            for (ChallengeData challenge : challenges.getAllChallenges()) {
                if (!challenge.isActive()) continue;
                // The check works in either direction, so the challenger can be either the killer
                // or the victim.
                boolean match = (challenge.getChallenger().equals(victimUUID) && challenge.getChallengee().equals(killerUUID))
                        || (challenge.getChallenger().equals(killerUUID) && challenge.getChallengee().equals(victimUUID));
                if (match) {
                    matchingChallenge = challenge;
                    break;
                }
            }

            if (matchingChallenge == null) {
                return EventResult.pass();
            }

            // Active challenge found — resolve it.
            MinecraftServer server = serverLevel.getServer();
            // An absent title is passed on as null.
            ServerTitle challengeTitle = matchingChallenge.getTitle().orElse(null);
            challenges.endChallenge(server, challengeTitle, killerUUID, victimUUID);
            MenuSyncHandler.sendSnapshotToAll(server);
            // The result is always pass, so the death itself goes ahead unchanged whether or not a
            // challenge ended.
            return EventResult.pass();
        });
    }

    /**
     * Players map to their own UUID and tamed animals map to their owner's UUID, whether or not
     * that owner is online; untamed animals and all other entities give null.
     */
    private static UUID resolveParticipant(Entity entity) {
        if (entity instanceof Player player) {
            return player.getUUID();
        }
        if (entity instanceof TamableAnimal tamable && tamable.getOwnerUUID() != null) {
            return tamable.getOwnerUUID();
        }
        return null;
    }

}
