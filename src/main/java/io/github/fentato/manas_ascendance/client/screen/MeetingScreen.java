/*
 * Client screen that lists the faction's meeting proposals from ClientFactionCache, filtered by a
 * search bar. A side panel lets the player write a new proposal or vote on the selected one, and a
 * button calls a meeting; each action is sent to the server as a packet. init builds every widget
 * once, and render then draws the list, call status, selected proposal text and scroll bar.
 * updateButtonVisibility runs at the end of both, so widget visibility always follows the shared
 * state: selectedIndex (a position in the filtered list), creating (which side panel is open) and
 * the player's role.
 */
package io.github.fentato.manas_ascendance.client.screen;

import dev.architectury.networking.NetworkManager;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCall;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCreationPacket;
import io.github.fentato.manas_ascendance.network.c2s.RequestVoteMeetingPacket;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * One screen class serves both meeting kinds, and the ViewMode given at construction fixes which
 * ServerTitle is used for role checks, cache lookups and every packet sent.
 */
public class MeetingScreen extends SimpleScreen implements IScrollBar {
    public static final Component TITLE = Component.literal("Meeting Screen");

    protected static final ResourceLocation MAIN_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/meeting/walpurgishero.png");
    protected static final ResourceLocation PROPOSAL_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/meeting/proposal.png");
    protected static final ResourceLocation DEBATE_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/meeting/proposal_debate.png");
    protected static final ResourceLocation ENTRY_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/meeting/proposal_entry.png");
    private static final ResourceLocation RETURN_BUTTON =
            ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/return.png");

    /**
     * Top-left corner of the main frame, recomputed in init so the frame stays centred. All widget
     * and hit-test coordinates are offsets from these two values.
     */
    private int guiLeft, guiTop;
    /**
     * The frame and side panel sizes match the texture sizes passed to blit in renderBackground,
     * so the images are drawn unscaled.
     */
    private final int mainWidth = 122;
    private final int mainHeight = 164;
    private final int sideWidth = 76;
    private final int sideHeight = 101;

    private ViewMode mode;
    private ServerTitle serverTitle;
    /**
     * Index into the filtered list, not the full meeting list; -1 means nothing is selected.
     * Anything that changes the filter or shrinks the list must reset it.
     */
    private int selectedIndex = -1;

    // Allgemein
    private Button createButton;
    private Button callMeetingButton;

    // Creation Mode
    private EditBox titleInput; // Max 14 Zeichen
    private MultiLineEditBox descInput; // Max 50 Zeichen

    private Button sendProposalButton;

    // Debate Mode
    private Button voteForButton;
    private Button voteAgainstButton;
    private EditBox searchBar;

    private boolean creating = false;
    private int listStartIndex = 0;
    /**
     * The scroll position is kept as a float so wheel deltas can accumulate, and listStartIndex is
     * its truncated value, the first filtered row drawn.
     */
    private float scrollOffset = 0.0f;
    private boolean scrolling = false;
    /**
     * entryHeight is only used to size the scroll bar track (9 * 12 = 108 pixels). The rows
     * themselves are stepped 11 pixels apart in renderLeftList and mouseClicked.
     */
    private final int entryHeight = 12;
    private final int visibleEntries = 9;
    private static final int RETURN_BUTTON_WIDTH = 36;
    private static final int RETURN_BUTTON_HEIGHT = 14;
    private int returnButtonX, returnButtonY;

    // Tooltip-Status für den Button
    private boolean returnButtonHovered = false;
    /**
     * Mouse position captured in renderBackground while the return image is hovered, so
     * renderTooltip can draw the tooltip there later in the frame.
     */
    private int returnButtonTooltipMouseX, returnButtonTooltipMouseY;

    protected MeetingScreen(ViewMode mode) {
        super(TITLE, 122, 164);
        this.mode = mode;
        // serverTitle is derived once from the mode and never changes, so it cannot fall out of
        // step with the mode.
        this.serverTitle = mode.getTitle();
    }

    @Override
    protected void init() {
        super.init();
        guiLeft = (this.width - mainWidth) / 2;
        guiTop = (this.height - mainHeight) / 2;

        // The role is checked once here to hide the general buttons. The side panels and vote
        // buttons check it again on every frame.
        boolean allowed = isCorrectRole();

        // Allgemeine Buttons
        createButton = new Button(guiLeft + 104, guiTop + 5, 13, 13, Component.empty(), b -> {
            // Toggling into creation mode clears the selection, so the creation panel and the
            // debate panel are never both shown.
            creating = !creating;
            if(creating) selectedIndex = -1;

            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }, supplier -> supplier.get()) {
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                if (this.isMouseOver(mouseX, mouseY)) {
                    g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x33FFFFFF);
                }
                if (getMessage() != Component.empty()) {
                    g.drawString(font, getMessage(), getX() + (getWidth() - font.width(getMessage())) / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFF);
                }
            }
        };
        createButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.new_proposal")));

        addRenderableWidget(createButton);

        // The call button label depends only on the mode: Walpurgis text for DEMON_LORD, council
        // text otherwise.
        String callText = (mode == ViewMode.DEMON_LORD) ? Component.translatable("manas_ascendance.menu.call_walpurgis").getString() : Component.translatable("manas_ascendance.menu.call_council").getString();
        callMeetingButton = new Button(guiLeft + 47, guiTop + 136, 70, 23, Component.literal(callText),  b -> sendCallPacket(), supplier -> supplier.get()) {
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                if (this.isMouseOver(mouseX, mouseY)) {
                    g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x33FFFFFF);
                }
                if (getMessage() != Component.empty()) {

                    // The label is shrunk to 90% around the button centre. The pose is moved to
                    // the centre, scaled, and moved back, so the text shrinks in place instead of
                    // toward the screen origin. popPose restores the pose for later drawing.
                    float scale = 0.9f;
                    g.pose().pushPose();

                    float centerX = getX() + getWidth() / 2f;
                    float centerY = getY() + getHeight() / 2f;
                    g.pose().translate(centerX, centerY, 0);
                    g.pose().scale(scale, scale, 1);
                    g.pose().translate(-centerX, -centerY, 0);

                    g.drawString(
                            font,
                            getMessage(),
                            getX() + (getWidth() - font.width(getMessage())) / 2,
                            getY() + (getHeight() - 8) / 2,
                            0xFFFFFF
                    );
                    g.pose().popPose();
                }
            }
        };
        callMeetingButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.call_meeting")));
        addRenderableWidget(callMeetingButton);

        // The side panel starts 4 pixels to the right of the main frame. The same expression is
        // repeated in renderBackground and renderDebatePanelForeground, so the panel widgets and
        // its texture line up.
        int rightX = guiLeft + mainWidth + 4;

        // Creation Mode Widgets
        titleInput = new EditBox(font, rightX + 8, guiTop + 9, 64, 12, Component.translatable("manas_ascendance.menu.title"));
        titleInput.setMaxLength(14);
        titleInput.setBordered(false);

        descInput = new MultiLineEditBox(font, rightX + 4, guiTop + 20, 70, 40, Component.empty(), Component.translatable("manas_ascendance.menu.description")) {
            @Override
            public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // Only the text contents are drawn, without the widget's own border and
                // background, so the proposal texture behind it shows through. Nothing is drawn
                // while the box is hidden.
                if (visible) {
                    this.renderContents(g, mouseX, mouseY, partialTick);
                }
            }
        };
        descInput.setCharacterLimit(50);

        sendProposalButton = new Button(rightX + 16, guiTop + 81, 45, 15, Component.translatable("manas_ascendance.menu.send"),
                b -> {
                    // sendCreatePacket also closes the creation panel and clears both inputs after
                    // sending.
                    sendCreatePacket();
                }, supplier -> supplier.get()) {
            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                if (this.isHoveredOrFocused()) {
                    g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x33FFFFFF);
                }

                g.drawString(font, this.getMessage(),
                        getX() + (getWidth() - font.width(this.getMessage())) / 2,
                        getY() + (getHeight() - 8) / 2,
                        0xFFFFFF);
            }
        };

        sendProposalButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.send_proposal")));

        addRenderableWidget(titleInput);
        addRenderableWidget(descInput);
        addRenderableWidget(sendProposalButton);

        // Debate Mode Widgets
        voteForButton = new Button(rightX + 37, guiTop + 81, 15, 15, Component.empty(), b -> {
            // The vote goes to whichever proposal is selected in the filtered list at click time.
            // The button is hidden whenever selectedIndex is -1.
            if (selectedIndex >= 0) {
                var data = getSelectedMeetingData();
                this.vote(data, true);
            }
        }, supplier -> supplier.get()) {
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                if (this.isMouseOver(mouseX, mouseY)) {
                    g.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x33FFFFFF);
                }
            }
        };

        voteAgainstButton = new Button(rightX + 54, guiTop + 81, 15, 15, Component.empty(), b -> {
            if (selectedIndex >= 0) {
                var data = getSelectedMeetingData();
                this.vote(data, false);
            }
        }, supplier -> supplier.get()) {
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                if (this.isMouseOver(mouseX, mouseY)) {
                    g.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x33FFFFFF);
                }
            }
        };

        addRenderableWidget(voteForButton);
        addRenderableWidget(voteAgainstButton);

        searchBar = new EditBox(font, guiLeft + 8, guiTop + 7, 90, 10, Component.translatable("manas_ascendance.menu.search"));
        searchBar.setMaxLength(16);
        searchBar.setBordered(false);
        // Any change to the search text changes which proposal each filtered index points to. The
        // responder therefore drops the selection and scrolls back to the top, so no stale index
        // is voted on.
        searchBar.setResponder(s -> {
            this.selectedIndex = -1;
            this.listStartIndex = 0;
            this.scrollOffset = 0.0f;
        });
        addRenderableWidget(searchBar);

        // The create and call buttons are shown only to a player whose role matches this screen's
        // title. This is decided once per init, not per frame.
        createButton.visible = allowed;
        callMeetingButton.visible = allowed;

        // Run once here so the side panel widgets start in a state matching creating and
        // selectedIndex before the first frame.
        updateButtonVisibility();
    }

    /**
     * Draws the return tooltip only while renderBackground found the return image hovered, at the
     * mouse position it captured.
     */
    public void renderTooltip(GuiGraphics graphics, int mX, int mY) {
        if (returnButtonHovered) {
            graphics.renderTooltip(this.font,
                    Component.translatable("manas_ascendance.menu.return"),
                    returnButtonTooltipMouseX,
                    returnButtonTooltipMouseY);
        }

    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);

        // Main Frame
        g.blit(MAIN_BACKGROUND, guiLeft, guiTop, 0, 0, mainWidth, mainHeight, mainWidth, mainHeight);

        // Side Panel
        boolean allowed = isCorrectRole();
        // The proposal panel takes priority. The debate panel is drawn only when not creating and
        // a proposal is selected, and neither is drawn for a player without the matching role.
        if (creating && allowed) {
            int rightX = guiLeft + mainWidth + 4;
            // Turning off blur and mipmapping on the texture keeps the panel's pixel art sharp.
            Minecraft.getInstance().getTextureManager().getTexture(PROPOSAL_BACKGROUND).setFilter(false, false);
            g.blit(PROPOSAL_BACKGROUND, rightX, guiTop, 0, 0, sideWidth, sideHeight, sideWidth, sideHeight);

        } else if (selectedIndex >= 0 && !creating && allowed) {
            int rightX = guiLeft + mainWidth + 4;
            Minecraft.getInstance().getTextureManager().getTexture(DEBATE_BACKGROUND).setFilter(false, false);
            g.blit(DEBATE_BACKGROUND, rightX, guiTop, 0, 0, sideWidth, sideHeight, sideWidth, sideHeight);
        }

        // Return-Button
        int headerY = guiTop - 10;
        this.returnButtonX = guiLeft;
        // -10 - 2 + 177 puts the image at guiTop + 165, one pixel below the 164-pixel main frame,
        // aligned with its left edge.
        this.returnButtonY = headerY - 2 + 177;

        // Maus auf Backbutton?
        this.returnButtonHovered = mouseX >= returnButtonX &&
                mouseX <= returnButtonX + 18 && // Breite (18 passt zum Image)
                mouseY >= returnButtonY &&
                mouseY <= returnButtonY + 10;   // Höhe (10 passt zum Image)

        // Tooltip-Position merken
        if (returnButtonHovered) {
            this.returnButtonTooltipMouseX = mouseX;
            this.returnButtonTooltipMouseY = mouseY;
        }

        g.blit(RETURN_BUTTON, returnButtonX, returnButtonY, 0, 0, 18, 10, 18, 10);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The unfiltered list passed on here is not used for drawing rows. renderLeftList and the
        // debate panel read the filtered list themselves.
        List<MeetingData.MeetingEntry> meetings = getMeetings();
        // The filtered list can shrink between frames, so a selection past its end is dropped
        // before anything reads it.
        if(selectedIndex >= getFilteredMeetings().size()) selectedIndex = -1;

        renderLeftList(g, meetings);

        renderMeetingCallStatus(g);

        // By this point selectedIndex is either -1 or inside the filtered list because of the
        // check above. renderDebatePanelForeground relies on that to get non-null data.
        if (selectedIndex >= 0 && !creating) {
            renderDebatePanelForeground(g, meetings);
        }

        renderScrollBar(g, mouseX, mouseY);
        // Re-running this every frame lets cache updates, such as a meeting becoming active or a
        // proposal being accepted, show in the buttons without reopening the screen.
        updateButtonVisibility();
    }

    private List<MeetingData.MeetingEntry> getFilteredMeetings() {
        // Matching is a case-insensitive substring test on the title. An empty search text keeps
        // every meeting.
        String query = searchBar.getValue().toLowerCase();
        List<MeetingData.MeetingEntry> allMeetings = getMeetings();

        return allMeetings.stream().filter(m -> m.data.getTitleMeeting().toLowerCase().contains(query)).toList();
    }

    private void renderLeftList(GuiGraphics g, List<MeetingData.MeetingEntry> allMeetings) {
        List<MeetingData.MeetingEntry> filtered = getFilteredMeetings();
        int y = guiTop + 21;

        // Draws at most nine rows starting at listStartIndex, and stops early once the filtered
        // list runs out.
        for (int i = 0; i < visibleEntries; i++) {
            int index = i + listStartIndex;
            if(index >= filtered.size()) break;

            MeetingData.MeetingEntry entry = filtered.get(index);
            boolean isSelected = (index == selectedIndex);

            int color = 0xFFFFFFFF;

            // Accepted proposals are drawn in green; all others stay white.
            if(entry.data.isAccepted()){
                color = ChatFormatting.GREEN.getColor();
            }

            g.blit(ENTRY_BACKGROUND, guiLeft + 6, y - 1, 0, 0, 93, 12, 93, 12);

            if(isSelected){
                g.renderOutline(guiLeft + 6, y - 1, 92, 12, 0x7FFFFFFF);
            }

            String title = entry.data.getTitleMeeting();
            // Titles longer than 14 characters are cut to 12 plus "..". A 15-character title
            // becomes 14 characters, so it fits the same width as the longest typed title.
            if(title.length() > 14) title = title.substring(0, 12) + "..";

            g.drawString(font, title, guiLeft + 10, y, color, false);
            y += 11;
        }
    }

    // Zeigt die Stimmen zum Starten des Treffens (x/3) bzw. ob das Treffen aktiv ist
    private void renderMeetingCallStatus(GuiGraphics g) {
        // The count is shown against a fixed three starting votes, for example "2/3". Once the
        // meeting is active the text is replaced and moved 5 pixels left.
        int startVotes = ClientFactionCache.getStartingVoteCount(serverTitle);
        String statusText = startVotes + "/3";

        int leftPosition = 15;
        if(ClientFactionCache.isMeetingActive(serverTitle)){
            statusText = Component.translatable("manas_ascendance.menu.meeting.active").getString();
            leftPosition = 10;
        }
        g.drawString(font, statusText, guiLeft + leftPosition, guiTop + 144, 0x00FFFF, false);
    }

    private void renderDebatePanelForeground(GuiGraphics g, List<MeetingData.MeetingEntry> meetings) {
        int rightX = guiLeft + mainWidth + 4;
        MeetingData data = getSelectedMeetingData();

        //Header
        g.drawString(font, data.getTitleMeeting(), rightX + 8, guiTop + 9, 0xFFD700, false);
        // The description wraps at 64 pixels to stay inside the 76-pixel side panel.
        g.drawWordWrap(font, Component.literal(data.getDescriptionMeeting()), rightX + 8, guiTop + 22, 64, 0xAAAAAA);

        //Vote Count
        g.drawString(font, "" + data.getNumberVote(), rightX + 11, guiTop + 85, 0x00FF00, false);
        g.drawString(font, "" + data.getNumberAgainst(), rightX + 23, guiTop + 85, 0xFF0000, false);
    }

    private void updateButtonVisibility() {
        boolean allowed = isCorrectRole();
        boolean isMeetingActive = ClientFactionCache.isMeetingActive(serverTitle);

        List<MeetingData.MeetingEntry> filtered = getFilteredMeetings();
        // Accepted is true only when the selection is in range and that proposal is accepted. An
        // out-of-range or empty selection counts as not accepted.
        boolean isAccepted = selectedIndex >= 0 && selectedIndex < filtered.size() && filtered.get(selectedIndex).data.isAccepted();

        // Creating a proposal needs an active meeting. When none is active the tooltip explains
        // why, and any open creation panel is closed.
        createButton.active = isMeetingActive;
        if(isMeetingActive) {
            createButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.new_proposal")));
        }else {
            createButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.meeting.not_active")));
            creating = false;
        }

        boolean showCreation = creating && allowed && isMeetingActive;
        titleInput.visible = showCreation;
        descInput.visible = showCreation;
        sendProposalButton.visible = showCreation;

        // The debate panel does not depend on the meeting being active, so existing proposals can
        // be viewed while no meeting runs.
        boolean showDebate = !creating && selectedIndex >= 0 && allowed;
        voteForButton.visible = showDebate;
        voteAgainstButton.visible = showDebate;

        // Voting on an accepted proposal is blocked by disabling both buttons, and their tooltips
        // are removed to match.
        if (showDebate) {
            voteForButton.active = !isAccepted;
            voteAgainstButton.active = !isAccepted;

            if (isAccepted) {
                voteForButton.setTooltip(null);
                voteAgainstButton.setTooltip(null);
            } else {
                voteForButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.vote_for")));
                voteAgainstButton.setTooltip(Tooltip.create(Component.translatable("manas_ascendance.menu.vote_against")));
            }
        }
    }

    private List<MeetingData.MeetingEntry> getMeetings() {
        // Builds a new list on every call by wrapping each cached meeting with its title and
        // creator. Callers such as getFilteredMeetings rebuild it several times per frame.
        return ClientFactionCache.getMeetings().stream().
                map(d -> new MeetingData.MeetingEntry(d.getTitle(), d.getCreator(), d)).toList();
    }

    private void sendCreatePacket() {
        // The sender's UUID and this screen's title go with the raw input text. Length limits
        // apply only through the input widgets (14 and 50 characters).
        NetworkManager.sendToServer(new RequestMeetingCreationPacket(player.getUUID(), titleInput.getValue(), descInput.getValue(), serverTitle));
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        creating = false;
        titleInput.setValue("");
        descInput.setValue("");
    }

    private void vote(boolean inFavor) {
        if(selectedIndex >= 0){

        }
    }

    private void sendCallPacket() {
        // Sends a request to start a meeting for this screen's title. The starting vote count
        // shown in renderMeetingCallStatus comes back through ClientFactionCache.
        NetworkManager.sendToServer(new RequestMeetingCall(player.getUUID(), this.serverTitle));
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private boolean isCorrectRole(){
        // The role must match this screen's title: a demon lord passes only on the DEMON_LORD
        // screen, and a hero only on the HERO screen. Any other pairing is false.
        return (ClientFactionCache.isDemonLord(player.getUUID()) && this.serverTitle == ServerTitle.DEMON_LORD) || (ClientFactionCache.isHero(player.getUUID()) && this.serverTitle == ServerTitle.HERO);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are handled in a fixed order: scroll bar, return image, list rows, then the
        // widgets in super. A click on a row is consumed before it can reach a widget.
        if(this.clickedScrollBar(mouseX, mouseY)) return true;

        int y = guiTop + 20;
        List<MeetingData.MeetingEntry> filtered = getFilteredMeetings();

        if (mouseX >= returnButtonX && mouseX <= returnButtonX + 18 &&
                mouseY >= returnButtonY && mouseY <= returnButtonY + 10) {
            // Returning opens a new MainMenuScreen in place of this one instead of restoring an
            // earlier screen.
            Minecraft.getInstance().setScreen(new MainMenuScreen());

            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }

        // Each row's hit band is the 12 pixel high background renderLeftList draws for it, rows 11
        // pixels apart; the shared pixel goes to the upper row.
        for(int i = 0; i < visibleEntries; i++){
            int index = i + listStartIndex;
            if(index >= filtered.size()) break;

            if(mouseX >= guiLeft + 6 && mouseX <= guiLeft + 98 && mouseY >= y && mouseY <= y + 11){
                this.selectedIndex = index;
                // Selecting a row closes the creation panel, so the debate panel for that row
                // takes the side space.
                this.creating = false;
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                return true;
            }
            y += 11;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private MeetingData getSelectedMeetingData() {
        var filtered = getFilteredMeetings();
        // Returns null when nothing is selected or the index no longer fits the filtered list.
        return selectedIndex >= 0 && selectedIndex < filtered.size() ? filtered.get(selectedIndex).data : null;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag that moves the scroll bar is consumed. Any other drag goes to the widgets, such
        // as text selection in the input boxes.
        return this.draggedScrollBar(mouseY) ? true : super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        List<MeetingData.MeetingEntry> meetings = getFilteredMeetings();
        // With nine or fewer matches nothing can scroll, so the event is left unhandled.
        if(meetings.size() <= visibleEntries) return false;

        // Wheel-up gives a positive delta and moves the list toward its start. With 12 matches the
        // offset is clamped to 0..3, and listStartIndex takes the truncated value.
        scrollOffset = (float) (scrollOffset - deltaY);
        scrollOffset = Mth.clamp(scrollOffset, 0, meetings.size() - visibleEntries);
        listStartIndex = (int) scrollOffset;
        return true;
    }

    @Override
    public ResourceLocation getScrollBarTexture() {
        // A new location is built on each call; it always names the same texture.
        return ResourceLocation.fromNamespaceAndPath("manas_ascendance", "textures/gui/other.png");
    }

    public void vote(MeetingData data, boolean vote) {
        // The vote is identified by the meeting id rather than a list position, so it stays
        // correct even if the list reorders before the server receives it.
        NetworkManager.sendToServer(new RequestVoteMeetingPacket(data.getId(), this.serverTitle, vote, player.getUUID()));
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override public int getScrollBarX() { return guiLeft + 105; }
    @Override public int getScrollBarY() { return guiTop + 20; }
    /**
     * The track height equals the nine visible rows at 12 pixels each. List size and render count
     * let the scroll bar size its handle against the filtered list.
     */
    @Override public int getScrollBarTotalSpace() { return visibleEntries * entryHeight; }
    @Override public int getScrollBarListSize() { return getFilteredMeetings().size(); }
    @Override public int getScrollBarRenderCount() { return visibleEntries; }
    @Override public float getScrollOffset() { return scrollOffset; }
    @Override public boolean isScrolling() { return scrolling; }
    @Override public void setListStartIndex(int i) { this.listStartIndex = i; }
    @Override public void setScrolling(boolean b) { this.scrolling = b; }
    /**
     * The texture is read as twice the bar width, so the bar image takes half the texture's width.
     */
    @Override public int getScrollBarTextureWidth() { return getScrollBarWidth() * 2; }
    @Override public int getScrollBarTextureHeight() { return getScrollBarHeight(); }
    public void setScrollOffset(float offset) {
        // The upper bound is floored at 0, so with nine or fewer matches the offset is pinned to 0
        // instead of clamping against a negative limit.
        this.scrollOffset = Mth.clamp(offset, 0, Math.max(0, getFilteredMeetings().size() - visibleEntries));
        this.listStartIndex = (int) this.scrollOffset;
    }

    /**
     * Each mode ties a screen variant to the ServerTitle used for its role checks and packets.
     */
    public enum ViewMode{
        DEMON_LORD(0, ServerTitle.DEMON_LORD),
        HERO(1, ServerTitle.HERO);

        private int id;
        private ServerTitle title;
        ViewMode(int id, ServerTitle title){
            this.id = id;
            this.title = title;
        }

        public ServerTitle getTitle(){
            return this.title;
        }

        /**
         * Holy faction members map to HERO, and every other faction, including an unknown one,
         * maps to DEMON_LORD. The result does not depend on which constant it is called on.
         */
        public ViewMode getViewMode(UUID uuid){
            Faction faction = ClientFactionCache.getFaction(uuid);
            return faction == Faction.HOLY ? HERO : DEMON_LORD;
        }
    }
}
