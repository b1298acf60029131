/*
 * Drives the mod's client screens through the single local Minecraft instance and checks both what
 * they draw and what the server stores. A frame is rendered into a GuiGraphics that records each
 * drawn string with its position and colour. Clicks and typing go to whichever screen is open.
 * Coordinates are computed from the GUI size and each panel's size, since the panels are centred.
 * Most flows render a frame before clicking and tick the server after any action that sends a
 * packet, so the server handles it before the next check.
 */
package io.github.fentato.manas_ascendance;

import static io.github.fentato.manas_ascendance.util.ServerTitle.DEMON_LORD;
import static io.github.fentato.manas_ascendance.util.ServerTitle.HERO;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import dev.architectury.networking.NetworkManager;
import io.github.fentato.manas_ascendance.client.ManasAscendanceClient;
import io.github.fentato.manas_ascendance.client.helper.ScreenHelper;
import io.github.fentato.manas_ascendance.client.screen.MainMenuScreen;
import io.github.fentato.manas_ascendance.client.screen.MeetingScreen;
import io.github.fentato.manas_ascendance.client.screen.WorldInfoMenuScreen;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCall;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCreationPacket;
import io.github.fentato.manas_ascendance.network.c2s.RequestVoteMeetingPacket;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.manasmods.tensura.storage.Alignment;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import org.junit.jupiter.api.Test;

class ScreenJobsTest extends ModTestBase {
    private static final Minecraft MC = Minecraft.getInstance();

    private static List<DrawnString> render(int x, int y) {
        GuiGraphics g = new GuiGraphics();
        MC.screen.render(g, x, y, 0);
        // Each call uses a new GuiGraphics, so the list holds only this frame's strings. The mouse
        // position passed in decides which tooltips are drawn.
        return g.strings;
    }

    private static List<String> texts() {
        return render(0, 0).stream().map(DrawnString::text).toList();
    }

    private static void click(int x, int y) {
        // Button 0 is the left mouse button.
        MC.screen.mouseClicked(x, y, 0);
    }

    private static void type(String s) {
        for (char c : s.toCharArray()) MC.screen.charTyped(c, 0);
    }

    /** Presses the menu key, then the main menu's button with this label. */
    private static void openFromMenu(String label) {
        // The menu key opens the main menu. The button is then found by its exact label, and
        // orElseThrow fails the test when it is missing. The click lands one pixel inside the
        // widget's top-left corner.
        MC.pressKey(ManasAscendanceClient.MENU_KEY.getKeyCode());
        assertInstanceOf(MainMenuScreen.class, MC.screen);
        AbstractWidget b = MC.screen.getWidgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        click(b.getX() + 1, b.getY() + 1);
    }

    @Test
    void profileOfAnOfflinePlayerComesBackFromTheServerAndOfAnOnlineOneFromTheConnection() throws InterruptedException {
        join("Viewer16", Alignment.HOLY, true);
        GameProfile off = profile("Offline16");
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"http://x/y\"}}}";
        off.getProperties().put("textures", new Property("textures",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), null));
        // The offline profile never joins. Its name and textures are known only to the session
        // service, so the helper has to ask the server side.
        server.getSessionService().addProfile(off);
        ScreenHelper.PlayerEntry entry = new ScreenHelper.PlayerEntry(off.getId());
        ScreenHelper.fetchSkinAndName(entry);
        // Polls up to 250 times at 20 ms each, about 5 seconds, ticking the server each round so
        // queued work can finish before the name is set.
        for (int i = 0; i < 250 && !"Offline16".equals(entry.displayName); i++) {
            Thread.sleep(20);
            server.tick();
        }
        assertEquals("Offline16", entry.displayName);
        assertEquals(MC.getSkinManager().getInsecureSkin(off).texture(), entry.cachedSkin);
        // Ruling out the default skin shows the texture came from the profile's textures property.
        assertNotEquals(DefaultPlayerSkin.get(off.getId()).texture(), entry.cachedSkin);

        // The online player's entry is checked with no waiting, so the name must already be
        // available from the connection.
        ScreenHelper.PlayerEntry online = new ScreenHelper.PlayerEntry(join("Online16", Alignment.MAJIN).getUUID());
        ScreenHelper.fetchSkinAndName(online);
        assertEquals("Online16", online.displayName);
    }

    @Test
    void worldInfoShowsInfluenceTooltipChallengesPerTitleAndUnusablePerksInRed() {
        config().General.influenceGain = 20;
        ServerPlayer lord = join("Lord17", Alignment.MAJIN), hero = join("Hero17", Alignment.HOLY);
        seat(lord, DEMON_LORD, 1);
        seat(hero, HERO, 1);
        // Hero is challengee and Lord challenger, accepted, active, never expiring and untitled,
        // so Hero's death to Lord counts as the won challenge shown as "Challenges won: 1 | 0".
        loadChallenges(challenge(1, hero.getUUID(), lord.getUUID(), Long.MAX_VALUE, true, false, true, null, null));
        hero.die(new DamageSource(lord));

        join("Viewer17", Alignment.HOLY, true);
        openFromMenu("World Info");
        assertInstanceOf(WorldInfoMenuScreen.class, MC.screen);
        int left = (Minecraft.GUI_WIDTH - 160) / 2, top = (Minecraft.GUI_HEIGHT - 127) / 2;
        List<DrawnString> drawn = render(left + 30, top + 10);
        List<String> shown = drawn.stream().map(DrawnString::text).toList();
        assertTrue(shown.containsAll(List.of("Demon Influence: 70", "Hero Influence: 50", "Challenges won: 1 | 0")), shown::toString);
        int red = ChatFormatting.RED.getColor();
        // -1 is the colour of a perk that can be used. Soul and Surge are drawn in red, as
        // unusable perks are.
        assertEquals(List.of(red, red, -1), List.of(color(drawn, "Soul"), color(drawn, "Surge"), color(drawn, "Trade")));
        assertFalse(texts().contains("Demon Influence: 70"));

        // A negative delta scrolls the list with the mouse over it. Hovering at left + 90, top +
        // 70 then shows the full "Heroic Surge" name.
        MC.screen.mouseScrolled(left + 40, top + 60, 0, -3);
        assertTrue(texts().containsAll(List.of("Soul", "Trade")));
        assertTrue(render(left + 90, top + 70).stream().anyMatch(d -> d.text().equals("Heroic Surge")));
        render(0, 0);
        // top + 131 lies below the 127-high panel, where the back button is.
        click(left + 5, top + 131);
        assertInstanceOf(MainMenuScreen.class, MC.screen);
    }

    @Test
    void meetingScreenListsSearchesCreatesVotesAndCallsForTitleHoldersOnly() {
        // All three Hero seats are granted to name-derived ids before anyone joins, so joining as
        // Seat18_1 or Seat18_2 is already a seat holder.
        for (int i = 1; i <= 3; i++) titles().addTitleHolder(HERO, profile("Seat18_" + i).getId(), i, server.createCommandSourceStack());
        ServerPlayer[] seats = new ServerPlayer[3];
        for (int i = 1; i <= 2; i++) {
            ServerPlayer p = seats[i - 1] = join("Seat18_" + i, Alignment.HOLY, true);
            NetworkManager.sendToServer(new RequestMeetingCall(p.getUUID(), HERO));
            server.tick();
        }
        join("Guest18", Alignment.HOLY, true);
        openFromMenu("Meeting");
        assertInstanceOf(MeetingScreen.class, MC.screen);
        // Two of the three seats have voted to call, hence "2/3". A guest without a seat gets no
        // Call Council button.
        assertTrue(texts().contains("2/3"));
        assertFalse(texts().contains("Call Council"));

        ServerPlayer seat3 = seats[2] = join("Seat18_3", Alignment.HOLY, true);
        openFromMenu("Meeting");
        int left = (Minecraft.GUI_WIDTH - 122) / 2, top = (Minecraft.GUI_HEIGHT - 164) / 2, side = left + 126;
        assertTrue(texts().contains("Call Council"));
        // The third seat's click adds the last vote, and the tick lets the server open the
        // session.
        click(left + 50, top + 140);
        server.tick();
        assertTrue(texts().contains("In session"));

        propose(left, top, "Alphabetical order", "d".repeat(60));
        propose(left, top, "Beta", "Second");
        // Titles are stored truncated, so "Alphabetical order" becomes the 14 characters
        // "Alphabetical o", and the 60-character description is kept as 50.
        MeetingData alpha = proposal("Alphabetical o"), beta = proposal("Beta");
        assertEquals("d".repeat(50), alpha.getDescriptionMeeting());
        assertTrue(texts().containsAll(List.of("Alphabetical o", "Beta")));

        click(left + 20, top + 10);
        // The search matches regardless of case, so "ETA" keeps Beta and hides the other row. Beta
        // then becomes the first row at top + 20, and selecting it draws its title in gold in the
        // side panel.
        type("ETA");
        assertFalse(texts().contains("Alphabetical o"));
        click(left + 20, top + 20);
        assertTrue(render(0, 0).contains(new DrawnString("Beta", side + 8, top + 9, 0xFFD700)));
        click(side + 40, top + 85);
        server.tick();
        assertEquals(1, beta.getNumberVote());

        click(left + 20, top + 10);
        // Key 259 is the GLFW code for backspace, so three presses clear "ETA" before "alp" is
        // typed. The button at side + 57 is the vote against.
        for (int i = 0; i < 3; i++) MC.screen.keyPressed(259, 0, 0);
        type("alp");
        render(0, 0);
        click(left + 20, top + 20);
        render(0, 0);
        click(side + 57, top + 85);
        server.tick();
        assertEquals(1, alpha.getNumberAgainst());

        // Eleven rows: a click on the ninth row's text selects it; the wheel scrolls the search's matches,
        // from the top after a new search.
        for (int i = 3; i <= 11; i++) {
            NetworkManager.sendToServer(new RequestMeetingCreationPacket(seat3.getUUID(), "Row" + i, "d", HERO));
            server.tick();
        }
        // The list keeps creation order (Alphabetical o, Beta, Row3 and so on), not alphabetical
        // order, so the ninth row clicked at top + 109 is Row9.
        click(left + 20, top + 10);
        for (int i = 0; i < 3; i++) MC.screen.keyPressed(259, 0, 0);
        click(left + 20, top + 109);
        assertTrue(render(0, 0).contains(new DrawnString("Row9", side + 8, top + 9, 0xFFD700)));
        MC.screen.mouseScrolled(left + 40, top + 60, 0, -3);
        click(left + 20, top + 10);
        // "o" matches "Alphabetical o" and every Row title but not Beta. After a new search,
        // scrolling up leaves the first match on the first row at top + 21.
        type("o");
        MC.screen.mouseScrolled(left + 40, top + 60, 0, 1);
        assertTrue(render(0, 0).contains(new DrawnString("Alphabetical o", left + 10, top + 21, -1)));
        MC.screen.keyPressed(259, 0, 0);
        type("beta");
        // With "beta" only one row matches, so two scrolls down still leave Beta on the first row.
        MC.screen.mouseScrolled(left + 40, top + 60, 0, -1);
        MC.screen.mouseScrolled(left + 40, top + 60, 0, -1);
        assertTrue(render(0, 0).contains(new DrawnString("Beta", left + 10, top + 21, -1)));

        // Row3 is accepted and the Council ends: the selected Beta is dropped, and the next frame renders.
        click(left + 20, top + 20);
        // All three seats accept Row3, then each votes through call to end the Council.
        for (ServerPlayer p : seats) send(p, new RequestVoteMeetingPacket(proposal("Row3").getId(), HERO, true, p.getUUID()));
        call(seats);
        assertFalse(texts().contains("In session"));

        render(0, 0);
        // top + 170 is below the 164-high meeting panel, where its back button is.
        click(left + 5, top + 170);
        assertInstanceOf(MainMenuScreen.class, MC.screen);
    }

    /** Opens the proposal form with the create button, fills it in by typing and sends it. */
    private void propose(int left, int top, String title, String description) {
        render(0, 0);
        click(left + 110, top + 10);
        render(0, 0);
        click(left + 136, top + 12);
        type(title);
        click(left + 132, top + 30);
        type(description);
        click(left + 145, top + 85);
        server.tick();
    }


    private static int color(List<DrawnString> drawn, String text) {
        // Takes the first string drawn with exactly this text and fails when none was drawn.
        return drawn.stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow().color();
    }
}
