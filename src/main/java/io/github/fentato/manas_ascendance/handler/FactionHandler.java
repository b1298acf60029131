/*
 * Ties player factions to Tensura state and applies faction perks on the server. On join, a player
 * with no stored faction gets one from their alignment, forfeited challenges are processed, and
 * pending challenges are announced. A change to one of four listed races moves a non-CHAOS player
 * to MAJIN and strips the HERO title. Each player tick grants Heroic Surge at low health and
 * applies effects inside claims owned by MAJIN players. The shared state is the overworld's
 * faction and title storage: each change is followed by markDirty and then a MenuSyncHandler
 * snapshot, so clients see the new values.
 */
package io.github.fentato.manas_ascendance.handler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.storage.faction.IFaction;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.ogre.WickedOniRace;
import io.github.manasmods.tensura.race.orc.OrcLordRace;
import io.github.manasmods.tensura.race.vampire.VampireRace;
import io.github.manasmods.tensura.race.wight.WightRace;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class FactionHandler {
    /**
     * Each call adds another full set of listeners, so init belongs in one-time setup.
     */
    public static void init() {
        PlayerEvent.PLAYER_JOIN.register(serverPlayer -> {
            if (!serverPlayer.level().isClientSide()) {
                MinecraftServer server = serverPlayer.getServer();
                if (server == null) return;
                IFaction factionStorage = ManasAscendanceStorages.getFactionStorage(server.overworld());
                if (factionStorage == null) return;
                // A faction is assigned only when none is stored, so later joins keep the stored
                // faction even after the player's alignment changes.
                if (factionStorage.getFaction(serverPlayer.getUUID()) == null) {
                    IExistence existence = TensuraStorages.getExistenceFrom(serverPlayer);
                    if (existence == null) return;
                    // HOLY and DEFAULT both map to the HOLY faction, while MAJIN and CHAOS map to
                    // their namesakes; any other alignment falls through the switch and leaves the
                    // faction unset.
                    switch (existence.getAlignment()) {
                        case HOLY -> {
                            factionStorage.setFaction(serverPlayer.getUUID(), Faction.HOLY);
                        }
                        case MAJIN -> {
                            factionStorage.setFaction(serverPlayer.getUUID(), Faction.MAJIN);
                        }
                        case DEFAULT -> factionStorage.setFaction(serverPlayer.getUUID(), Faction.HOLY);
                        case CHAOS -> factionStorage.setFaction(serverPlayer.getUUID(), Faction.CHAOS);
                    }
                    factionStorage.markDirty();
                }

                IChallenge challenges = ManasAscendanceStorages.getChallenges(server.overworld());
                if (challenges != null) {
                    // Forfeits are processed before the count, so the number shown reflects what
                    // remains afterwards.
                    challenges.processForfeitedChallenges(server, serverPlayer.getUUID());
                    // Only challenges where this player is the challengee are counted; for
                    // example, two pending challenges send the translated message with 2 as its
                    // argument, shown in chat because the overlay flag is false.
                    int count = challenges.getChallengesForChallengee(serverPlayer.getUUID()).size();
                    if (count > 0) {
                        serverPlayer.displayClientMessage(Component.translatable("manas_ascendance.challenge.normal", count)
                                .withStyle(ChatFormatting.GREEN), false);
                    }
                }
                // After the forfeits, and to everyone: a join also changes the members the others see.
                MenuSyncHandler.sendSnapshotToAll(server);
            }
        });

        // The faction is forced to MAJIN only when the new race is Orc Lord, Wicked Oni, Wight or
        // Vampire and the player's alignment is not CHAOS; every other race change leaves the
        // faction alone.
        RaceEvents.SET_RACE.register((instance, living, newInstance, evolution, teleportToSpawn, raceMessage) -> {
            if (living.level().isClientSide()) {
                return EventResult.pass();
            }
            if (living instanceof Player player) {
                IFaction factionStorage = ManasAscendanceStorages.getFactionStorage(player.level().getServer().overworld());
                IExistence existenceStorage = TensuraStorages.getExistenceFrom(player);
                if (factionStorage == null) {
                    return EventResult.pass();
                }
                if (newInstance.getRace() instanceof TensuraRace tensuraRace) {
                    if (tensuraRace instanceof OrcLordRace || tensuraRace instanceof WickedOniRace || tensuraRace instanceof WightRace || tensuraRace instanceof VampireRace) {
                        if (existenceStorage.getAlignment() != Alignment.CHAOS) {
                            factionStorage.setFaction(player.getUUID(), Faction.MAJIN);
                            ITitle titleStorage = ManasAscendanceStorages.getTitleStorage(player.level().getServer().overworld());
                            if (titleStorage.getPlayerTitles(player.getUUID()).contains(ServerTitle.HERO)) {
                                // The player's own command source, raised to permission level 4
                                // (the highest operator level), is handed to the title removal.
                                CommandSourceStack commandSourceStack = player.createCommandSourceStack().withPermission(4);
                                titleStorage.removeTitleHolder(ServerTitle.HERO, player.getUUID(), commandSourceStack);
                            }
                            // Both storages are marked dirty and a snapshot is broadcast even when
                            // the player held no HERO title.
                            titleStorage.markDirty();
                            factionStorage.markDirty();
                            MenuSyncHandler.sendSnapshotToAll(player.level().getServer());
                        }
                    }
                }
            }
            return EventResult.pass();
        });


        TickEvent.PLAYER_POST.register(player -> {
            if (!player.level().isClientSide) {

                IFaction factionStorage = ManasAscendanceStorages.getFactionStorage(player.level().getServer().overworld());
                if (factionStorage == null) return;

                // The ratio is checked on every player tick; for example, 2 of 20 health gives
                // 0.1, which qualifies because the bound is inclusive.
                double healthPercentage = (double) player.getHealth() / player.getMaxHealth();
                if (healthPercentage <= 0.1 && factionStorage.canUsePerk(player.getUUID(), Perks.HEROIC_SURGE, factionStorage.getFaction(player.getUUID()), player.getServer())) {
                    // 600 ticks is 30 seconds at 20 ticks per second, amplifiers 1 and 4 give
                    // Resistance II and Strength V, and the two false flags mark the effects as
                    // non-ambient and hidden.
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 4, false, false));
                    // The use is recorded right after the effects are applied, and only this
                    // player's snapshot is resent.
                    factionStorage.setPerkUsed(player.getUUID(), Perks.HEROIC_SURGE);
                    factionStorage.markDirty();
                    if (player instanceof ServerPlayer serverPlayer) MenuSyncHandler.sendSnapshot(serverPlayer);
                }

                if (player instanceof ServerPlayer serverPlayer) {
                    ClaimedChunk chunk = getPlayerClaimedChunk(serverPlayer);
                    if (chunk != null) {
                        ChunkTeamData teamData = chunk.getTeamData();
                        UUID ownerUUID = null;
                        // A claim with no team object has its owner found by scanning online
                        // players for the first team member, so if no member is online the owner
                        // stays null.
                        if (teamData.getTeam() == null) {
                            for (ServerPlayer onlinePlayer : serverPlayer.getServer().getPlayerList().getPlayers()) {
                                if (teamData.isTeamMember(onlinePlayer.getUUID())) {
                                    ownerUUID = onlinePlayer.getUUID();
                                    break;
                                }
                            }
                        } else {
                            ownerUUID = teamData.getTeam().getOwner();
                        }
                        // Returning here only ends this player's tick handling, because this is
                        // the last step of the handler.
                        if (ownerUUID == null) return;
                        if (factionStorage.getFaction(ownerUUID) == Faction.MAJIN) {
                            if (factionStorage.canUsePerk(serverPlayer.getUUID(), Perks.TERRITORIAL_CORRUPTION, factionStorage.getFaction(serverPlayer.getUUID()), player.getServer())) {
                                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20, 0, false, false));
                                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 20, 0, false, false));
                            } else {
                                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 0, false, false));
                            }
                        }
                    }

                }
            }
        });


        // A change to any base attribute resends that player's snapshot, so menu values stay
        // current.
        TensuraEntityEvents.ATTRIBUTE_BASE_CHANGE_EVENT.register((entity, instance, oldValue, newValue) -> {
            if (entity.level().isClientSide()) return EventResult.pass();

            if (entity instanceof ServerPlayer player) {
                MenuSyncHandler.sendSnapshot(player);
            }
            return EventResult.pass();
        });

    }


    /**
     * Shifting block coordinates right by 4 gives chunk coordinates, flooring negatives: x = 35
     * becomes 2 and x = -17 becomes -2. The result is null when the claim manager is unavailable,
     * and callers also treat a null chunk as unclaimed.
     */
    public static ClaimedChunk getPlayerClaimedChunk(ServerPlayer player) {
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        if (manager == null) return null;

        ChunkDimPos pos = new ChunkDimPos(player.level().dimension(),
                player.getBlockX() >> 4,
                player.getBlockZ() >> 4);

        return manager.getChunk(pos);
    }


}
