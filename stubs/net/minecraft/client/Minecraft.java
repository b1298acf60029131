// Stand-in for Minecraft's client: one headless client with the local player, the open screen, a font and the managers.
package net.minecraft.client;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /** The GUI-scaled window size every screen is initialised with. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    /** Null until {@link #connect(ServerPlayer)}. */
    public LocalPlayer player;
    public Screen screen;
    public Font font = new Font();

    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The old screen gets no removed() call here, unlike Minecraft, which calls it before
            // switching.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /** Null until {@link #connect(ServerPlayer)}. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    // ---- host ----

    /** Joins this client as the given server player: local player, connection and packet link. */
    public void connect(ServerPlayer serverPlayer) {
        this.player = new LocalPlayer(serverPlayer.getGameProfile());
        this.connection = new ClientPacketListener(serverPlayer.getServer());
        NetworkManager.connectClient(serverPlayer, player);
    }

    /** One client tick: fires ClientTickEvent.CLIENT_POST. */
    public void tick() {
        // Only the post-tick event fires here; Minecraft's own tick also updates the game, the
        // open screen and the world.
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /** Marks every registered key mapping bound to keyCode as clicked once, then ticks. */
    public void pressKey(int keyCode) {
        KeyMapping.click(keyCode);
        tick();
    }
}
