/*
 * Registers the client's handlers for the two server-to-client packets and the menu key. After
 * every client tick, a listener opens a fresh main menu whenever the key has been pressed. It
 * relies on ManasAscendance having registered the same payload types.
 */
package io.github.fentato.manas_ascendance.client;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import io.github.fentato.manas_ascendance.client.screen.MainMenuScreen;
import io.github.fentato.manas_ascendance.network.s2c.SyncDataPacket;
import io.github.fentato.manas_ascendance.network.s2c.SyncPlayerProfilePacket;

import net.minecraft.client.KeyMapping;

/**
 * Client start: the server-to-client receivers and the key that opens the main menu.
 */
public class ManasAscendanceClient {
    /** GLFW's key code for M. */
    public static final KeyMapping MENU_KEY = new KeyMapping("key.manas_ascendance.menu", 77, "key.categories.manas_ascendance");

    public static void init() {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncDataPacket.TYPE, SyncDataPacket.STREAM_CODEC, SyncDataPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncPlayerProfilePacket.TYPE, SyncPlayerProfilePacket.STREAM_CODEC, SyncPlayerProfilePacket::handle);

        KeyMappingRegistry.register(MENU_KEY);
        ClientTickEvent.CLIENT_POST.register(minecraft -> {
            // consumeClick hands out one queued press per call, so the loop drains every press
            // since the last tick. Several presses in one tick open several new menus, and the
            // last one stays shown.
            while (MENU_KEY.consumeClick()) {
                minecraft.setScreen(new MainMenuScreen());
            }
        });
    }
}
