// Stand-in for Minecraft's LocalPlayer: the client's own player, in a client-side overworld.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(GameProfile profile) {
        super(new Level(Level.OVERWORLD, true, null), profile);
    }
}
