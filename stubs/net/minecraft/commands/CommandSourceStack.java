// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public record CommandSourceStack(MinecraftServer getServer, Entity getEntity, int permission, boolean suppressedOutput) {
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(getServer, getEntity, level, suppressedOutput);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(getServer, getEntity, permission, true);
    }

}
