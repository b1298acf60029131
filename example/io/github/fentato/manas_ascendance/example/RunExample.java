/*
 * Runs the mod end to end in one process. It sets the game folder, runs the common and client
 * start, starts a server on the world folder and joins one player with the chosen alignment. It
 * then advances game time, opens the menu through its key, and prints the client's faction and the
 * strings the menu draws. The two init calls come first because the storages and packet receivers
 * they register must exist before the server starts and the player joins.
 */
package io.github.fentato.manas_ascendance.example;

import com.mojang.authlib.GameProfile;

import dev.architectury.platform.Platform;

import io.github.fentato.manas_ascendance.ManasAscendance;
import io.github.fentato.manas_ascendance.client.ManasAscendanceClient;
import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The host's part, and no more: starts the stand-in server on a game folder, starts the mod on
 * both sides, lets one player join with the given Tensura alignment, lets an hour of game time
 * pass, presses the menu key, prints what the main menu draws, then saves and stops.
 * Usage: RunExample [gameFolder] [DEFAULT|HOLY|MAJIN|CHAOS]
 */
public class RunExample {
    public static void main(String[] args) {
        // Both arguments are optional; with none, the folder is run and the alignment is DEFAULT.
        // An unknown alignment name makes valueOf throw IllegalArgumentException before anything
        // starts.
        Path folder = Path.of(args.length > 0 ? args[0] : "run");
        Alignment alignment = Alignment.valueOf(args.length > 1 ? args[1] : "DEFAULT");
        Platform.setGameFolder(folder);
        ManasAscendance.init();
        ManasAscendanceClient.init();

        MinecraftServer server = new MinecraftServer(folder.resolve("world"));
        server.start();
        // nameUUIDFromBytes gives a name-based UUID, so the same name maps to the same player id
        // on every run and the saved player data is found again.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)), "Steve");
        ServerPlayer player = server.join(profile, p -> {
            // The alignment is set inside the join callback, before the client connects, so it is
            // already in place when the player arrives.
            TensuraStorages.getExistenceFrom(p).setAlignment(alignment);
            Minecraft.getInstance().connect(p);
        });
        server.tick();
        // An hour of game time later, the hourly check assigns titles from the saved player files.
        server.save();
        // Setting the time one tick short of 72000 lets the following tick reach it.
        server.overworld().setGameTime(72000 - 1);
        server.tick();
        // Reads the client-side cache, which ClientMenuSyncHandler fills from the server's
        // snapshots.
        System.out.println("Steve's faction on the client: " + ClientFactionCache.getFaction(player.getUUID()));

        Minecraft.getInstance().pressKey(ManasAscendanceClient.MENU_KEY.getKeyCode());
        GuiGraphics graphics = new GuiGraphics();
        // Rendering at mouse 0,0 with partial tick 0 collects every drawn string in graphics,
        // which the next lines print in draw order.
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
        System.out.println("Main menu:");
        graphics.strings.forEach(s -> System.out.println("  " + s.text()));

        server.stop();
    }
}
