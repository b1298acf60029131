/*
 * Answers a client's request for a player's profile by sending a SyncPlayerProfilePacket with the
 * player's name and skin texture. resolveAndSend tries the online player first, then the server
 * profile cache. Only when no textured profile is found does it schedule a session-service fetch
 * on one background thread. nextSlot spaces those fetches apart, inFlight prevents two fetches for
 * the same UUID, and results are sent back on the server thread.
 */
package io.github.fentato.manas_ascendance.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;

import dev.architectury.networking.NetworkManager;

import io.github.fentato.manas_ascendance.network.s2c.SyncPlayerProfilePacket;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerProfileResolver {

    /**
     * With a single thread, fetches run one at a time. Marking it as a daemon keeps it from
     * holding the JVM open at shutdown.
     */
    private static final ScheduledExecutorService PROFILE_EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "manas-ascendance-server-profile-fetch");
        t.setDaemon(true);
        return t;
    });

    private static final long FETCH_DELAY_MS = 350L;

    /**
     * Holds the latest reserved fetch start time in epoch milliseconds, shared across all callers.
     */
    private static final AtomicLong nextSlot = new AtomicLong(0);
    /**
     * Holds the UUIDs that have a fetch scheduled or running. Each is removed in the task's
     * finally block.
     */
    private static final Set<UUID> inFlight = ConcurrentHashMap.newKeySet();

    public static void resolveAndSend(MinecraftServer server, ServerPlayer requester, UUID uuid) {
        ServerPlayer target = server.getPlayerList().getPlayer(uuid);
        if (target != null) {
            sendProfile(requester, target.getGameProfile());
            return;
        }

        Optional<GameProfile> cached = server.getProfileCache() != null
                ? server.getProfileCache().get(uuid)
                : Optional.empty();

        // A cached profile is only used directly when it carries a skin texture; otherwise a fetch
        // is made to obtain one.
        if (cached.isPresent() && hasTexture(cached.get())) {
            sendProfile(requester, cached.get());
            return;
        }

        // A repeated request for a UUID that is already being fetched gets the cached profile if
        // there is one. With no cached profile, this call sends nothing.
        if (!inFlight.add(uuid)) {
            cached.ifPresent(profile -> sendProfile(requester, profile));
            return;
        }

        // Space out session-server lookups so that they run at least FETCH_DELAY_MS apart
        long requestedStartTime = nextSlot.updateAndGet(prev ->
                Math.max(prev, System.currentTimeMillis()) + FETCH_DELAY_MS
        );
        // For example, with prev 0 and now 1000 the slot becomes 1350 and the delay 350. A second
        // call at 1010 gets max(1350, 1010) + 350 = 1700, so its delay is 690.
        long delay = requestedStartTime - System.currentTimeMillis();

        PROFILE_EXECUTOR.schedule(() -> {
            try {
                ProfileResult result = server.getSessionService().fetchProfile(uuid, true);
                // If the service returns no profile, this falls back to the cached one, or to a
                // bare profile named by the UUID string.
                GameProfile resolved = result != null && result.profile() != null
                        ? result.profile()
                        : cached.orElse(new GameProfile(uuid, uuid.toString()));

                if (server.getProfileCache() != null) {
                    // The result is cached even when it is the fallback, so a later request can be
                    // answered at the cache check if the result has textures.
                    server.getProfileCache().add(resolved);
                }

                // The packet is sent through execute so that it goes out on the server thread
                // rather than the fetch thread.
                server.execute(() -> sendProfile(requester, resolved));
            } catch (Exception e) {
                GameProfile fallback = cached.orElse(new GameProfile(uuid, uuid.toString()));
                server.execute(() -> sendProfile(requester, fallback));
            } finally {
                inFlight.remove(uuid);
            }
        }, Math.max(delay, 0L), TimeUnit.MILLISECONDS);
    }

    private static boolean hasTexture(GameProfile profile) {
        return !profile.getProperties().get("textures").isEmpty();
    }

    private static void sendProfile(ServerPlayer requester, GameProfile profile) {
        // Uses the first textures property. When there is none, the packet's flag is false and
        // both texture fields are null.
        Property texture = profile.getProperties().get("textures").stream().findFirst().orElse(null);
        NetworkManager.sendToPlayer(
                requester,
                new SyncPlayerProfilePacket(
                        profile.getId(),
                        profile.getName(),
                        texture != null,
                        texture != null ? texture.value() : null,
                        texture != null ? texture.signature() : null
                )
        );
    }
}
