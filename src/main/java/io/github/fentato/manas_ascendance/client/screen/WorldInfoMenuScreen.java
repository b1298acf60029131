/*
 * Draws a world-information screen with a two-colour influence bar, a line of challenge counts and
 * two scrolling columns of faction perks, using values copied from ClientFactionCache when the
 * screen is built. The constructor takes this snapshot through refreshData, and the rendering
 * methods only read the copied fields after that. renderBackground clears hoveredPerk and sets it
 * again while it draws the panels, so renderTooltip depends on renderBackground having run earlier
 * in the same frame. The IScrollBar getters and setters hold the scroll state, and the setters
 * change listStartIndex, which both panels use as their first row. Clicking the return texture
 * opens MainMenuScreen.
 */
package io.github.fentato.manas_ascendance.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public class WorldInfoMenuScreen extends SimpleScreen implements IScrollBar {
    // Textures
    protected static final ResourceLocation MAIN_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/world_info/world_info.png");
    protected static final ResourceLocation WIDGETS =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/world_info/world_info_widgets.png");
    private static final ResourceLocation RETURN_BUTTON = ResourceLocation.fromNamespaceAndPath("manas_ascendance","textures/gui/return.png");

    // Layout
    private final int mainWidth = 160;
    private final int mainHeight = 127;

    // Influence bar
    private static final int BAR_X = 18;
    private static final int BAR_Y = 6;
    private static final int BAR_WIDTH = 114;
    private static final int BAR_HEIGHT = 13;
    /**
     * The widgets texture is 8 by 13 and holds two 4-pixel-wide sprites side by side: the track at
     * u 0 and the fill at u 4.
     */
    private static final int WIDGETS_TEX_WIDTH = 8;
    private static final int WIDGETS_TEX_HEIGHT = 13;
    private static final int BAR_TILE_WIDTH = 4;
    private static final int BAR_TRACK_U = 0;
    private static final int BAR_FILL_U = 4;

    // Challenges row
    private static final int CHALLENGES_BOX_X = 16;
    private static final int CHALLENGES_BOX_Y = 22;
    private static final int CHALLENGES_BOX_WIDTH = 107;
    private static final int CHALLENGES_BOX_HEIGHT = 10;

    // Perk list panels
    private static final int PANEL_Y = 38;
    private static final int LEFT_PANEL_X = 6;
    private static final int LEFT_PANEL_WIDTH = 57;
    private static final int RIGHT_PANEL_X = 67;
    private static final int RIGHT_PANEL_WIDTH = 54;
    /**
     * This is a minimum only; a row grows when a perk name wraps or a cooldown line is added.
     */
    private static final int PERK_ROW_HEIGHT = 20;
    private static final int PERK_ICON_SIZE = 16;
    private static final int PERK_PADDING = 4;

    // Colors
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GRAY = 0xFFAAAAAA;
    private static final int COLOR_GOLD = 0xFFFFD766;

    // State
    private final UUID playerId;
    private Faction playerFaction;

    // Faction influence (read from ClientFactionCache)
    private double demonInfluence;
    private double heroInfluence;

    // Challenges (read from ClientFactionCache)
    private int demonLordChallengesWon;
    private int heroChallengesWon;

    // Perks
    private final List<PerkEntry> majinPerks = new ArrayList<>();
    private final List<PerkEntry> holyPerks = new ArrayList<>();

    // Hovered states
    private PerkEntry hoveredPerk;

    // Scrollbar states
    private float scrollOffset = 0f;
    private boolean isScrolling = false;
    /**
     * This is the index of the first row drawn in both panels, so the two columns scroll together.
     */
    private int listStartIndex = 0;

    //Return button
    private static final int RETURN_BUTTON_WIDTH = 18 * 2;
    private static final int RETURN_BUTTON_HEIGHT = 7 * 2;
    /**
     * The return button position is recomputed on every renderBackground, and mouseClicked tests
     * against the position from the last frame drawn.
     */
    private int returnButtonX;
    private int returnButtonY;
    private boolean returnButtonHovered = false;
    /**
     * These are stored only while the button is hovered, so the tooltip is placed at the last
     * hovered mouse point.
     */
    private int returnButtonTooltipMouseX;
    private int returnButtonTooltipMouseY;


    /**
     * The faction data is read once here, so values that change while the screen is open are not
     * shown until it is built again.
     */
    public WorldInfoMenuScreen() {
        super(Component.translatable("manas_ascendance.screen.world_info"), 160, 127);
        this.playerId = player.getUUID();
        refreshData();
    }

    /**
     * Clearing both lists first keeps repeated calls from adding duplicate rows. Perks whose
     * faction is neither MAJIN nor HOLY are left out, and the rows follow the declaration order of
     * Perks.values().
     */
    private void refreshData() {
        demonInfluence = ClientFactionCache.getDemonInfluence();
        heroInfluence = ClientFactionCache.getHeroInfluence();
        playerFaction = ClientFactionCache.getFaction(playerId);
        demonLordChallengesWon = ClientFactionCache.getChallengesWon(ServerTitle.DEMON_LORD);
        heroChallengesWon = ClientFactionCache.getChallengesWon(ServerTitle.HERO);

        majinPerks.clear();
        holyPerks.clear();
        for (Perks perk : Perks.values()) {
            if (perk.getFaction() == Faction.MAJIN) {
                majinPerks.add(new PerkEntry(perk));
            } else if (perk.getFaction() == Faction.HOLY) {
                holyPerks.add(new PerkEntry(perk));
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Main background
        graphics.blit(MAIN_BACKGROUND, guiLeft, guiTop, 0, 0,
                mainWidth, mainHeight, mainWidth, mainHeight);
        // hoveredPerk is reset before the panels are drawn so that a perk hovered in the previous
        // frame does not keep its tooltip.
        hoveredPerk = null;

        // Influence bar with scissoring
        renderInfluenceBar(graphics);

        // Challenges row
        renderChallengesRow(graphics);

        // Perk panels
        renderPerkPanel(graphics, mouseX, mouseY, majinPerks, LEFT_PANEL_X, LEFT_PANEL_WIDTH);
        renderPerkPanel(graphics, mouseX, mouseY, holyPerks, RIGHT_PANEL_X, RIGHT_PANEL_WIDTH);
        renderScrollBar(graphics, mouseX, mouseY);


        int headerY = guiTop - 10;
        returnButtonX = guiLeft;
        // headerY is guiTop - 10, so the button sits at guiTop + 128, one pixel below the
        // 127-pixel background.
        returnButtonY = headerY - 2 + 140;
        String title = Component.translatable("manas_ascendance.menu.world_info").getString();
        // This centres the title over the background; for example, a title 60 pixels wide starts
        // at guiLeft + 50.
        int titleX = guiLeft + (mainWidth - font.width(title)) / 2;
        graphics.drawString(font, title, titleX, headerY, 0xFFFFFF);

        // The bounds are inclusive and use the 18 by 10 texture size, so the hover area is 19 by
        // 11 pixels.
        returnButtonHovered = mouseX >= returnButtonX && mouseX <= returnButtonX + 18
                && mouseY >= returnButtonY && mouseY <= returnButtonY + 10;

        if (returnButtonHovered) {
            returnButtonTooltipMouseX = mouseX;
            returnButtonTooltipMouseY = mouseY;
        }

        // Return to Main Menu
        graphics.blit(RETURN_BUTTON, returnButtonX, returnButtonY, 0, 0, 18, 10, 18, 10);
    }

    // ---------------- Tooltip ----------------
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Tooltips are chosen in a fixed order: a hovered perk first, then the return button, then
        // the influence bar. The cooldown is cast to int, so fractional values are truncated.
        if (this.hoveredPerk != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(hoveredPerk.perk.getName());
            lines.add(hoveredPerk.perk.getDescription());
            if (hoveredPerk.perk.getCooldown() > 0) {
                lines.add(Component.translatable("manas_ascendance.screen.world_info.cooldown",
                        (int) hoveredPerk.perk.getCooldown()));
            }
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        } else if (returnButtonHovered) {
            graphics.renderTooltip(font, Component.translatable("manas_ascendance.menu.return"), returnButtonTooltipMouseX, returnButtonTooltipMouseY);
        } else {
            // This rectangle must match the one renderInfluenceBar draws, including the extra
            // 5-pixel offset.
            int barX = guiLeft + BAR_X + 5;
            int barY = guiTop + BAR_Y;
            if (mouseX >= barX && mouseX < barX + BAR_WIDTH && mouseY >= barY && mouseY < barY + BAR_HEIGHT) {
                List<Component> lines = new ArrayList<>();
                // Influence is rounded and not truncated; for example, 12.5 shows as 13.
                lines.add(Component.literal("Demon Influence: " + (int) Math.round(demonInfluence)).withColor(Faction.MAJIN.getColor()));
                lines.add(Component.literal("Hero Influence: " + (int) Math.round(heroInfluence)).withColor(Faction.HOLY.getColor()));
                graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
            }
        }
    }

    // ---------------- Influence bar ----------------

    private void renderInfluenceBar(GuiGraphics graphics) {
        int x = guiLeft + BAR_X + 5;
        int y = guiTop + BAR_Y;

        // For example, demon 30 and hero 90 give a ratio of 0.25, so demonWidth is round(28.5) =
        // 29 and heroWidth is 85. A total of zero or less splits the bar 57 and 57.
        double total = demonInfluence + heroInfluence;
        double demonRatio = total <= 0 ? 0.5 : demonInfluence / total;
        int demonWidth = (int) Math.round(BAR_WIDTH * demonRatio);
        int heroWidth = BAR_WIDTH - demonWidth;

        // Track: full bar width
        blitBarTile(graphics, x, y, BAR_WIDTH, BAR_HEIGHT, BAR_TRACK_U);

        // Demon side: fill sprite with a demon tint
        setBarTint(Faction.MAJIN.getColor());
        blitBarTile(graphics, x, y, demonWidth, BAR_HEIGHT, BAR_FILL_U);

        // Hero side: remaining region with the fill sprite in white
        setBarTint(0xFFFFFF);
        blitBarTile(graphics, x + demonWidth, y, heroWidth, BAR_HEIGHT, BAR_FILL_U);

        clearBarTint();
    }

    /** Tile one atlas source sprite horizontally to fill the given rect. */
    private void blitBarTile(GuiGraphics graphics, int x, int y, int width, int height, int u) {
        // A zero-width side is skipped, which happens when one faction holds all the influence.
        if (width <= 0) return;
        // The scissor clips the last tile; for a width of 29, tiles start at 0, 4, up to 28, and
        // the last one shows only 1 pixel.
        graphics.enableScissor(x, y, x + width, y + height);
        for (int drawn = 0; drawn < width; drawn += BAR_TILE_WIDTH) {
            graphics.blit(WIDGETS, x + drawn, y, u, 0, BAR_TILE_WIDTH, height, WIDGETS_TEX_WIDTH, WIDGETS_TEX_HEIGHT);
        }
        graphics.disableScissor();
    }

    /**
     * Alpha bits are ignored and each channel is scaled to 0-1; for example, 0xFF8040 gives r =
     * 1.0, g ≈ 0.502 and b ≈ 0.251.
     */
    private void setBarTint(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        RenderSystem.setShaderColor(r, g, b, 1.0F);
    }

    private void clearBarTint() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // ---------------- Challenges row ----------------

    private void renderChallengesRow(GuiGraphics graphics) {
        // The extra offsets of +29 and +4 are added on top of the box constants.
        int boxX = guiLeft + CHALLENGES_BOX_X + 29;
        int boxY = guiTop + CHALLENGES_BOX_Y + 4;

        MutableComponent text = Component.translatable(
                "manas_ascendance.screen.world_info.challenges", demonLordChallengesWon, heroChallengesWon);

        // 9 is used as the text line height, so (10 - 9) / 2 with integer division is 0 and the
        // text sits at the top of the box.
        int textY = boxY + (CHALLENGES_BOX_HEIGHT - 9) / 2;
        graphics.drawCenteredString(font, text, boxX + CHALLENGES_BOX_WIDTH / 2, textY, COLOR_GOLD);
    }

    // ---------------- Perk panels ----------------

    private void renderPerkPanel(GuiGraphics graphics, int mouseX, int mouseY,
                                 List<PerkEntry> perks, int panelX, int panelWidth) {
        // Rows start at listStartIndex in this panel's own list, so a shorter list draws nothing
        // once the index passes its size. The scissor runs from the panel top to 6 pixels above
        // the bottom of the background and clips rows that go past it.
        int x = guiLeft + panelX;
        int y = guiTop + PANEL_Y;
        int rowY = y + PERK_PADDING;

        int maxY = guiTop + mainHeight - 6;
        graphics.enableScissor(x, y, x + panelWidth, maxY);

        int rightBound = x + panelWidth - PERK_PADDING;

        for (int i = this.listStartIndex; i < perks.size(); i++) {
            PerkEntry entry = perks.get(i);

            // The base x is panel x + 21, and MAJIN entries move back by 19 to panel x + 2. The
            // left column's text therefore starts near its edge, while the right column leaves 21
            // pixels.
            entry.x = x + PERK_PADDING + PERK_ICON_SIZE + 1;
            entry.y = rowY + 2;
            if (entry.getPerk().getFaction() == Faction.MAJIN) {
                entry.x -= PERK_ICON_SIZE + 3;
            }
            // For example, the left panel gives rightBound = x + 53 and a width of 51, and the
            // right panel gives x + 50 and a width of 29.
            entry.width = rightBound - entry.x;

            int iconX = entry.x;
            // Names wrap at 5 pixels wider than the hover area.
            int maxTextWidth = entry.width + 5;

            var nameLines = font.split(entry.perk.getName(), maxTextWidth);
            // Each wrapped line counts as 9 pixels, and a cooldown adds one more line.
            int textContentHeight = nameLines.size() * 9;
            if (entry.perk.getCooldown() > 0) {
                textContentHeight += 9;
            }

            // For example, a two-line name with a cooldown gives 27 + 8 = 35 for the row step and
            // 32 for entry.height; a single line with no cooldown gets the minimum of 20, so
            // entry.height is 17.
            int dynamicHeight = Math.max(PERK_ROW_HEIGHT, textContentHeight + 8);
            entry.height = dynamicHeight - 3;

            // A row counts as hovered only if its whole height fits above maxY, so rows that are
            // partly clipped show no tooltip.
            boolean hovered =
                    mouseX >= entry.x && mouseX < entry.x + entry.width &&
                            mouseY >= entry.y && mouseY < entry.y + entry.height &&
                            (entry.y + entry.height) <= maxY;
            if (hovered) {
                hoveredPerk = entry;
            }

            // Vertically center based on dynamic height
            int currentY = entry.y + (entry.height - textContentHeight) / 2;

            // Name text (wrapped if needed)
            int color = COLOR_WHITE;
            // Perks the cache reports as unusable are drawn in red.
            if (!ClientFactionCache.canUsePerk(entry.perk)) {
                color = ChatFormatting.RED.getColor();
            }
            for (var line : nameLines) {
                graphics.drawString(font, line, iconX, currentY, color, false);
                currentY += 9;
            }

            // Cooldown below name
            if (entry.perk.getCooldown() > 0) {
                Component cd = Component.translatable(
                        "manas_ascendance.screen.world_info.cooldown_short", (int) entry.perk.getCooldown());
                graphics.drawString(font, cd, iconX, currentY, COLOR_GRAY, false);
            }

            // The row step is dynamicHeight, while entry.height is 3 pixels less, which leaves a
            // gap between hover areas.
            rowY += dynamicHeight;
        }

        graphics.disableScissor();
    }

    // ---------------- Input ----------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scroll bar gets the click first, so a click on it never reaches the return button.
        if (this.clickedScrollBar(mouseX, mouseY)) return true;


        // Check if the return button is clicked
        if (mouseX >= returnButtonX && mouseX <= returnButtonX + 18
                && mouseY >= returnButtonY && mouseY <= returnButtonY + 10) {
            // Open the main menu and play the click sound
            Minecraft.getInstance().setScreen(new MainMenuScreen());
            // The sound plays after the screen switch; the return is true so the click is not also
            // handled by super.
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags the scroll bar handles are consumed and do not reach super.
        return this.draggedScrollBar(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return this.scrolledScrollBar(scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ---------------- Scrollbar ----------------

    public int getScrollBarX() {
        return guiLeft + 77;
    }

    public int getScrollBarY() {
        return guiTop + PANEL_Y + 3;
    }

    /**
     * This is the track length in pixels; the 23-pixel thumb moves within it.
     */
    public int getScrollBarTotalSpace() {
        return 81;
    }

    public int getScrollBarListSize() {
        // The scroll range follows the longer list, so both columns can reach their last rows.
        return Math.max(majinPerks.size(), holyPerks.size());
    }

    public int getScrollBarRenderCount() {
        // The scroll calculation treats 4 rows as visible, even though wrapped rows are taller
        // than the minimum.
        return 4;
    }

    public float getScrollOffset() {
        return this.scrollOffset;
    }

    public boolean isScrolling() {
        return this.isScrolling;
    }

    public void setListStartIndex(int index) {
        this.listStartIndex = index;
    }

    public void setScrolling(boolean scrolling) {
        this.isScrolling = scrolling;
    }

    public void setScrollOffset(float offset) {
        this.scrollOffset = offset;
    }

    public ResourceLocation getScrollBarTexture() {
        return ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/middle_scrollbar.png");
    }

    @Override
    public int getScrollBarWidth() {
        return 6;
    }

    @Override
    public int getScrollBarHeight() {
        return 23;
    }

    public int getScrollBarTextureWidth() {
        return 12;
    }

    public int getScrollBarTextureHeight() {
        return 23;
    }

    /**
     * renderPerkPanel rewrites the bounds on every frame, and the hover test reads them in that
     * same pass.
     */
    private static final class PerkEntry {
        final Perks perk;
        int x;
        int y;
        int width;
        int height;

        PerkEntry(Perks perk) {
            this.perk = perk;
        }

        public Perks getPerk() {
            return perk;
        }
    }
}
