/*
 * A two-button panel, 120 by 64, that switches to either the world info screen or the meeting
 * screen and plays the UI click on each switch. The meeting screen gets the view mode that
 * DEMON_LORD.getViewMode picks for the player's UUID. The title is drawn in renderBackground in
 * place of a background.
 */
package io.github.fentato.manas_ascendance.client.screen;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * The menu both screens return to: opens the world info screen or the meeting screen of the
 * player's side.
 */
public class MainMenuScreen extends SimpleScreen {
    /**
     * Equals the width given to the super constructor and is used only to centre the title.
     */
    private final int mainWidth = 120;

    public MainMenuScreen() {
        super(Component.translatable("manas_ascendance.screen.main_menu"), 120, 64);
    }

    @Override
    protected void init() {
        super.init();
        // Both buttons are 100 wide, 10 pixels in from the left of the 120-wide panel, and stacked
        // 22 pixels apart.
        addRenderableWidget(new Button(guiLeft + 10, guiTop + 18, 100, 18, Component.translatable("manas_ascendance.menu.world_info"),
                b -> open(new WorldInfoMenuScreen()), supplier -> supplier.get()) {
        });
        // The meeting screen opens on the Hero side for HOLY players and on the Demon Lord side
        // for everyone else.
        addRenderableWidget(new Button(guiLeft + 10, guiTop + 40, 100, 18, Component.translatable("manas_ascendance.menu.meeting"),
                b -> open(new MeetingScreen(MeetingScreen.ViewMode.DEMON_LORD.getViewMode(player.getUUID()))), supplier -> supplier.get()) {
        });
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The title is centred at guiLeft + 60, the middle of the panel, 4 pixels below its top.
        graphics.drawCenteredString(font, getTitle(), guiLeft + mainWidth / 2, guiTop + 4, 0xFFFFFF);
    }

    private void open(SimpleScreen screen) {
        // The click sound plays after the screen switch, so each button press gives exactly one
        // click.
        Minecraft.getInstance().setScreen(screen);
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }
}
