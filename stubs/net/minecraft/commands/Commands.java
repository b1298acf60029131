// Stand-in for Minecraft's Commands: no command exists in this host, so each command line is
// printed and recorded instead of being run.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Commands {
    public record Executed(String command) {
    }

    /** Host: every command line performed, in order. */
    public final List<Executed> executed = new CopyOnWriteArrayList<>();

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // A leading slash is kept; Minecraft strips one before parsing.
        executed.add(new Executed(command));
        System.out.println("[command, permission " + source.permission() + "] /" + command);
    }
}
