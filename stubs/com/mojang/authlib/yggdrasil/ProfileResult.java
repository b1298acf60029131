// Stand-in for Mojang authlib's ProfileResult: the profile a session-service lookup found.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
