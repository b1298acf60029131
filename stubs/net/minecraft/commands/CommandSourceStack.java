// Stand-in for Minecraft's CommandSourceStack: the server a command runs on, at which permission level.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;

public record CommandSourceStack(MinecraftServer getServer, int permission) {
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(getServer, level);
    }

    /** Nothing here prints a command's feedback, so the source stays as it is. */
    public CommandSourceStack withSuppressedOutput() {
        return this;
    }

}
