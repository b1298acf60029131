// Stand-in for Mojang authlib's session service: it knows the profiles the host gives it and
// answers null for any other player.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {
    private final Map<UUID, GameProfile> known = new ConcurrentHashMap<>();

    /**
     * requireSecure is ignored, so profiles come back the same either way. authlib's Yggdrasil
     * service asks for signed properties when it is true.
     */
    public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
        GameProfile profile = known.get(id);
        return profile == null ? null : new ProfileResult(profile);
    }

    /** Host: a profile this service can answer for. */
    public void addProfile(GameProfile profile) {
        known.put(profile.getId(), profile);
    }
}
