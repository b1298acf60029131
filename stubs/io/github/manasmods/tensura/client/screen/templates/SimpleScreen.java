// Stand-in for Tensura's SimpleScreen template: a screen of a fixed image size centred in the window, with the local player.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public abstract class SimpleScreen extends Screen {
    protected int imageWidth;
    protected int imageHeight;
    protected int guiLeft;
    protected int guiTop;
    protected final Player player;

    protected SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.player = Minecraft.getInstance().player;
    }

    @Override
    protected void init() {
        this.guiLeft = (this.width - this.imageWidth) / 2;
        this.guiTop = (this.height - this.imageHeight) / 2;
    }

    /** Background, widgets, then renderTooltip. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    /** Hook for the screen's own tooltips; draws nothing here. */
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
