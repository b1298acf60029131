/*
 * Registers the server-side listeners that keep title holders' records current: a join notice
 * about active meetings and pending challenges, a last-seen stamp on quit, rank updates when max
 * aura or max magicule changes, an hourly overworld tick that revokes inactive holders and runs
 * any pending auto-assignment, and stat changes when one holder kills another. Every listener
 * reads the title storage of the overworld, so all dimensions share one set of records. Each
 * listener that changes the storage calls markDirty so the change is saved, and most also push a
 * MenuSyncHandler snapshot so open client menus see the new state.
 */
package io.github.fentato.manas_ascendance.handler;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.handler.client.MenuSyncHandler;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.CheckPlayerScores;
import io.github.fentato.manas_ascendance.util.Rank;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TitleHandler {
    /**
     * Only registers the five listeners; no work happens until their events fire.
     */
    public static void init() {
        // Notify title holders on join about active meetings and pending challenges
        PlayerEvent.PLAYER_JOIN.register(serverPlayer -> {
            if (!serverPlayer.level().isClientSide()) {
                // The storage always comes from the overworld, whatever dimension the player joins
                // in.
                ITitle titleStorage = ManasAscendanceStorages.getTitleStorage(serverPlayer.level().getServer().overworld());
                ServerTitle title = titleStorage.getTitle(serverPlayer.getUUID());
                // A null title means the player holds none, so players without a title get no
                // messages.
                if (title != null) {
                    // Check for active meeting
                    IMeeting meetings = ManasAscendanceStorages.getMeetings(serverPlayer.level().getServer().overworld());
                    if (meetings.isMeetingActive(title)) {
                        // The translation key is built from the meeting name, so a meeting named
                        // "x" looks up "manas_ascendance.meeting.x.active".
                        serverPlayer.displayClientMessage(Component.translatable("manas_ascendance.meeting." + title.getMeetingName() + ".active").withStyle(ChatFormatting.GOLD), false);
                    }
                    // Check challenges
                    IChallenge challenges = ManasAscendanceStorages.getChallenges(serverPlayer.level().getServer().overworld());
                    // The number of challenges against this holder is passed as the argument of
                    // the translated message and is shown only when at least one exists.
                    int count = challenges.getChallengesForTitle(serverPlayer.getUUID()).size();
                    if (count > 0) {
                        serverPlayer.displayClientMessage(Component.translatable("manas_ascendance.challenge.title", count)
                                .withStyle(ChatFormatting.GREEN), false);
                    }
                }
            }
        });

        // Record when a title holder leaves, for the inactivity revocation
        PlayerEvent.PLAYER_QUIT.register(serverPlayer -> {
            ITitle storage = ManasAscendanceStorages.getTitleStorage(serverPlayer.getServer().overworld());
            // Only holders are stamped. revokeInactiveTitles skips online holders and measures
            // offline time from this stamp.
            if (storage != null && storage.getTitle(serverPlayer.getUUID()) != null) {
                storage.setLastSeen(serverPlayer.getUUID(), LocalDateTime.now());
                storage.markDirty();
            }
        });

        // Recompute a title holder's rank from total EP (max aura + max magicule)
        TensuraEntityEvents.ATTRIBUTE_BASE_CHANGE_EVENT.register((entity, instance, oldValue, newValue) -> {
            if (entity.level().isClientSide()) return EventResult.pass();
            if (entity instanceof Player player) {
                // The event fires for any base attribute change, so every attribute except these
                // two is ignored.
                if (instance.getAttribute().equals(TensuraAttributes.MAX_AURA) || instance.getAttribute().equals(TensuraAttributes.MAX_MAGICULE)) {
                    // Reads the current attribute values instead of the event's old and new
                    // values, so the total always combines both attributes.
                    double maxAura = player.getAttributeValue(TensuraAttributes.MAX_AURA);
                    double maxMagicule = player.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
                    double totalEP = maxAura + maxMagicule;
                    ITitle storage = ManasAscendanceStorages.getTitleStorage(entity.level().getServer().overworld());
                    if (storage == null) return EventResult.pass();
                    UUID uuid = player.getUUID();
                    List<ServerTitle> titles = storage.getPlayerTitles(uuid);
                    // Players who hold no title keep no rank here, so they are skipped.
                    if (titles.isEmpty()) return EventResult.pass();
                    // Picks the highest-threshold rank the total reaches. For example, with
                    // made-up thresholds of 100 and 500, a total of 300 passes only the first and
                    // gets that rank. If the total is below every threshold the result is null and
                    // the stored rank is left unchanged.
                    Rank newRank = Arrays.stream(new Rank[]{Rank.D, Rank.C, Rank.B, Rank.A, Rank.S, Rank.SPECIAL_S})
                            .filter(r -> totalEP >= r.getEpNeeded())
                            .max(Comparator.comparingInt(Rank::getEpNeeded))
                            .orElse(null);
                    // Writes only on a real change, so an unchanged rank causes no save and no
                    // snapshot.
                    if (newRank != null && newRank != storage.getRank(uuid)) {
                        storage.setRank(uuid, newRank);
                        storage.markDirty();
                        // FactionHandler's snapshot for this change was built before the new rank.
                        if (player instanceof ServerPlayer serverPlayer) MenuSyncHandler.sendSnapshot(serverPlayer);
                    }
                }
            }
            // Always passes, so the attribute change is never cancelled and other listeners still
            // run.
            return EventResult.pass();
        });

        // Periodic inactivity revocation and auto-assignment of titles
        TickEvent.SERVER_LEVEL_POST.register(level -> {
            // This event fires once for each level, so only the overworld continues and the work
            // runs at most once per server tick.
            if (level != level.getServer().overworld()) return;

            long tick = level.getGameTime();
            // Uses the overworld game time, which is saved with the world. The check therefore
            // falls on multiples of 72000 world ticks, not on time since the server started.
            if (tick % 72000L == 0) {  // check every 60 minute
                ITitle storage = ManasAscendanceStorages.getTitleStorage(level.getServer().overworld());
                if (storage == null) return;

                // Run inactive title revocation service
                revokeInactiveTitles(level.getServer(), storage);

                LocalDateTime delay = storage.getAutoAssignDelay();
                if (delay == null || !LocalDateTime.now().isAfter(delay)) return;

                // Fetch top players
                MinecraftServer server = level.getServer();
                if (server == null) return;
                // Seats are handed out in the order of this list, so its ordering decides who gets
                // the lower seat numbers.
                List<CheckPlayerScores.PlayerScore> players = CheckPlayerScores.getTopPlayers(server);

                if (players.isEmpty()) return;
                // Parses the configured blacklist strings into UUIDs. Malformed entries become
                // null and are dropped, so one bad entry does not stop the rest.
                Set<UUID> blacklist = ConfigRegistry.getConfig(ManasAscendanceConfig.class)
                        .General
                        .titleAssignmentBlacklist
                        .stream()
                        .map(uuid -> {
                            try {
                                return UUID.fromString(uuid);
                            } catch (IllegalArgumentException e) {
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet());
                if (!blacklist.isEmpty()) {
                    players = players.stream().filter(entry -> !blacklist.contains(entry.uuid())).collect(Collectors.toList());
                }
                if (players.isEmpty()) return;

                // Existing holders removed, then assigned
                Map<UUID, AssignedTitle> assigned = new LinkedHashMap<>();
                // Each title numbers its own seats from 1 and adds one per assignment, so the
                // first Demon Lord and the first Hero both get seat 1.
                int demonSeat = 1;
                int heroSeat = 1;
                Random rand = new Random();

                // Clear existing holders
                for (CheckPlayerScores.PlayerScore entry : players) {
                    // Every candidate loses any title first, so each ends up with at most the one
                    // given below. Holders who are not candidates keep their titles, but assign
                    // removes whoever already sits in a reused seat number.
                    storage.removeOwner(entry.uuid());
                }

                // 1. Assign true Demon Lords and true Heroes whose alignment allows the title
                for (CheckPlayerScores.PlayerScore entry : players) {
                    // Stops the first pass once canAssign refuses both titles.
                    if (!storage.canAssign(ServerTitle.DEMON_LORD) && !storage.canAssign(ServerTitle.HERO)) break;
                    UUID uuid = entry.uuid();
                    if (assigned.containsKey(uuid)) continue;

                    String alignment = entry.alignment();
                    // Comparisons ignore case. A null alignment fails both tests here, because the
                    // constant is on the left.
                    boolean isChaosOrMajin = "CHAOS".equalsIgnoreCase(alignment) || "MAJIN".equalsIgnoreCase(alignment);
                    boolean isHolyOrDefault = "HOLY".equalsIgnoreCase(alignment) || "DEFAULT".equalsIgnoreCase(alignment);

                    boolean canDemon = storage.canAssign(ServerTitle.DEMON_LORD) && isChaosOrMajin;
                    boolean canHero = storage.canAssign(ServerTitle.HERO) && isHolyOrDefault;

                    // Chaos alignment may take either title
                    if ("CHAOS".equalsIgnoreCase(alignment)) {
                        // A CHAOS player may take either title, limited only by canAssign.
                        canDemon = storage.canAssign(ServerTitle.DEMON_LORD);
                        canHero = storage.canAssign(ServerTitle.HERO);
                    }
                    // True Demon Lord (unique)
                    if (entry.trueDemonLord() && canDemon) {
                        // Post-increment: this player gets the current number and the counter
                        // moves on, so seats run 1, 2, 3 across all three passes.
                        int seat = demonSeat++;
                        assign(level.getServer(), storage, ServerTitle.DEMON_LORD, uuid, seat);
                        assigned.put(uuid, new AssignedTitle(ServerTitle.DEMON_LORD, seat));
                        continue;
                    }
                    // True Hero (unique)
                    if (entry.trueHero() && canHero) {
                        int seat = heroSeat++;
                        assign(level.getServer(), storage, ServerTitle.HERO, uuid, seat);
                        assigned.put(uuid, new AssignedTitle(ServerTitle.HERO, seat));
                        continue;
                    }
                }

                // 2. Assign remaining MAJIN (Demon Lord, up to max seats)
                for (CheckPlayerScores.PlayerScore entry : players) {
                    // The second pass fills Demon Lord seats only with MAJIN players. A CHAOS
                    // player who is neither a true Demon Lord nor a true Hero matches no later
                    // pass and gets no title.
                    if (!storage.canAssign(ServerTitle.DEMON_LORD)) break;
                    UUID uuid = entry.uuid();
                    if (!assigned.containsKey(uuid) && "MAJIN".equalsIgnoreCase(entry.alignment())) {
                        int seat = demonSeat++;
                        assign(level.getServer(), storage, ServerTitle.DEMON_LORD, uuid, seat);
                        assigned.put(uuid, new AssignedTitle(ServerTitle.DEMON_LORD, seat));
                    }
                }

                // 3. Assign remaining Hero eligible (DEFAULT/HOLY, up to max seats)
                for (CheckPlayerScores.PlayerScore entry : players) {
                    if (!storage.canAssign(ServerTitle.HERO)) break;
                    UUID uuid = entry.uuid();
                    if (!assigned.containsKey(uuid)) {
                        String alignment = entry.alignment();
                        // Only DEFAULT or HOLY players can take a remaining Hero seat.
                        if (!alignment.equalsIgnoreCase("DEFAULT") && !alignment.equalsIgnoreCase("HOLY")) continue;
                        int seat = heroSeat++;
                        assign(level.getServer(), storage, ServerTitle.HERO, uuid, seat);
                        assigned.put(uuid, new AssignedTitle(ServerTitle.HERO, seat));
                    }
                }
                // Build and broadcast the assignment summary
                storage.markDirty();
                // Clears the pending run, so later hourly checks skip assignment until a new delay
                // is set.
                storage.setAutoAssignDelay(null);
                StringBuilder summary = new StringBuilder();
                // The summary lists Demon Lords first, then Heroes, each sorted by seat.
                for (ServerTitle groupTitle : new ServerTitle[]{ServerTitle.DEMON_LORD, ServerTitle.HERO}) {
                    List<Map.Entry<UUID, AssignedTitle>> group = assigned.entrySet().stream()
                            .filter(e -> e.getValue().title() == groupTitle)
                            .sorted(Comparator.comparingInt(e -> e.getValue().seat()))
                            .collect(Collectors.toList());

                    for (Map.Entry<UUID, AssignedTitle> entry : group) {
                        // For the name, an online player's profile is used first, then the
                        // server's profile cache, and finally the raw UUID string.
                        ServerPlayer assignedPlayer = level.getServer().getPlayerList().getPlayer(entry.getKey());
                        String name;
                        if (assignedPlayer != null) {
                            name = assignedPlayer.getGameProfile().getName();
                        } else {
                            name = level.getServer().getProfileCache() != null
                                    ? level.getServer().getProfileCache().get(entry.getKey())
                                    .map(GameProfile::getName)
                                    .orElse(entry.getKey().toString())
                                    : entry.getKey().toString();
                        }
                        AssignedTitle assignedTitle = entry.getValue();
                        // Each line reads like "Name - <title name> (Seat 2)".
                        summary.append(name)
                                .append(" - ")
                                .append(assignedTitle.title().getName().getString())
                                .append(" (Seat ")
                                .append(assignedTitle.seat())
                                .append(")\n");
                    }
                }
                MutableComponent message = Component.translatable(
                        "manas_ascendance.command.title.auto_assign.success"
                ).setStyle(Style.EMPTY.withColor(ChatFormatting.GOLD));
                // The summary is empty when no one was assigned; the success message is still
                // broadcast to everyone without a list.
                if (summary.length() > 0) {
                    message = message.append(
                            Component.literal("\n" + summary.toString().trim())
                                    .withStyle(ChatFormatting.YELLOW)
                    );
                }
                for (ServerPlayer everyone : level.getServer().getPlayerList().getPlayers()) {
                    everyone.displayClientMessage(message, false);
                }
                // Sent after the broadcast so every client menu shows the new holders.
                MenuSyncHandler.sendSnapshotToAll(server);
            }
        });

        // Update influence, valor and notoriety when one title holder kills another
        EntityEvents.DEATH_EVENT_NORMAL.register((victim, source) -> {
            if (victim instanceof LivingEntity livingVictim) {
                Level level = victim.level();
                // Client-side deaths are ignored; only a ServerLevel gives access to the shared
                // storage.
                if (!(level instanceof ServerLevel serverLevel)) return EventResult.pass();

                UUID victimId = livingVictim.getUUID();
                if (victimId == null) return EventResult.pass();

                Entity attacker = source.getEntity();
                // Deaths with no attacking entity leave the stats unchanged.
                if (attacker == null) return EventResult.pass();

                // Allied kills change nothing.
                if (attacker.isAlliedTo(livingVictim)) return EventResult.pass();

                UUID killerId = attacker.getUUID();
                ITitle titleStorage = ManasAscendanceStorages.getTitleStorage(serverLevel.getServer().overworld());
                // Stats change only when both killer and victim hold a title.
                if (titleStorage.getTitle(killerId) != null && titleStorage.getTitle(victimId) != null) {
                    titleStorage.addRivalKilled(killerId);
                    // Passes the influence of the killer's title together with the configured
                    // gain.
                    titleStorage.addInfluence(titleStorage.getTitle(killerId).getInfluence(), ConfigRegistry.getConfig(ManasAscendanceConfig.class).General.influenceGain);
                    // A Demon Lord killer gains notoriety and the victim loses valor by the loss
                    // value; any other killer gains valor and the victim loses notoriety instead.
                    if (titleStorage.isDemonLord(killerId)) {
                        titleStorage.addNotoriety(killerId, ConfigRegistry.getConfig(ManasAscendanceConfig.class).General.notorietyValorGain);
                        titleStorage.addValor(victimId, -ConfigRegistry.getConfig(ManasAscendanceConfig.class).General.notorietyValorLoss);
                    } else {
                        titleStorage.addValor(killerId, ConfigRegistry.getConfig(ManasAscendanceConfig.class).General.notorietyValorGain);
                        titleStorage.addNotoriety(victimId, -ConfigRegistry.getConfig(ManasAscendanceConfig.class).General.notorietyValorLoss);
                    }
                    titleStorage.markDirty();
                    // Influence, valor and notoriety are shown to all players, so every client
                    // gets a snapshot.
                    MenuSyncHandler.sendSnapshotToAll(serverLevel.getServer());
                }
            }
            return EventResult.pass();
        });
    }

    /**
     * Gives one seat to a player. Any current holder of that seat is removed first, the new holder
     * is added through a permission-level-4 server command source, the assignment date is stamped,
     * and 24 is added to the holder's protection time.
     */
    private static void assign(MinecraftServer server, ITitle storage, ServerTitle title, UUID uuid, int seat) {
        UUID existing = storage.getOwner(title, seat);
        CommandSourceStack stack = server.createCommandSourceStack().withPermission(4);
        // Removal comes before the add, so the seat is never held by two players at once.
        if (existing != null) storage.removeOwner(existing);
        storage.addTitleHolder(title, uuid, seat, stack);
        storage.setAssignmentDate(uuid, LocalDateTime.now());
        storage.addProtectionTime(uuid, 24);
        storage.markDirty();
    }

    /**
     * Revokes titles whose holders have been offline for at least the configured number of hours.
     */
    private static void revokeInactiveTitles(MinecraftServer server, ITitle storage) {
        ManasAscendanceConfig cfg = ConfigRegistry.getConfig(ManasAscendanceConfig.class);
        int hours = cfg.General.titleRevokeTimer;
        // A timer of zero or less turns revocation off.
        if (hours <= 0) return;

        LocalDateTime now = LocalDateTime.now();
        List<UUID> toRevoke = new ArrayList<>();

        // For DemonLord and Hero, check seats
        for (ServerTitle title : new ServerTitle[]{ServerTitle.DEMON_LORD, ServerTitle.HERO}) {
            int maxSeats = title == ServerTitle.DEMON_LORD ? cfg.General.maxDemonLord : cfg.General.maxHero;
            // Checks only seats 1 to the configured maximum, so seats above a lowered maximum are
            // never checked.
            for (int seat = 1; seat <= maxSeats; seat++) {
                UUID uuid = storage.getOwner(title, seat);
                if (uuid == null) continue;
                // Online holders are never revoked, however old their last-seen stamp is.
                if (server.getPlayerList().getPlayer(uuid) != null) continue; // online

                // check last-seen timestamp
                LocalDateTime lastSeen = storage.getLastSeen(uuid);
                // A holder with no last-seen stamp is never revoked.
                if (lastSeen != null) {
                    // toHours drops the remainder, so 47 hours 59 minutes counts as 47 against a
                    // 48-hour timer.
                    long hoursOffline = Duration.between(lastSeen, now).toHours();
                    if (hoursOffline >= hours) {
                        toRevoke.add(uuid);
                    }
                }
            }
        }

        // Revoke titles
        for (UUID uuid : toRevoke) {
            // Removal happens only after the whole scan, so a seat freed here cannot change the
            // scan's results.
            storage.removeOwner(uuid);
            storage.markDirty();
        }
        // A snapshot is sent only when someone actually lost a title.
        if (!toRevoke.isEmpty()) MenuSyncHandler.sendSnapshotToAll(server);
    }

    // Used in auto-assign to track selected title and seat
    private record AssignedTitle(ServerTitle title, int seat) {}
}
