/*
 * Integration tests that run the mod on a test server from ModTestBase and check faction and title
 * behaviour end to end. They cover config defaults, the faction chosen on first join, race
 * changes, the Heroic Surge and territory perks, rank thresholds, rival kills, hourly revocation,
 * persistence across a restart and config-file overrides. Each test drives players through the
 * base class's join, seat and call helpers. It then asserts on the storages, on each player's chat
 * and on the recorded command list.
 */
package io.github.fentato.manas_ascendance;

import static io.github.fentato.manas_ascendance.util.ServerTitle.*;
import static io.github.manasmods.tensura.storage.Alignment.*;
import static net.minecraft.world.effect.MobEffects.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;
import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbchunks.api.*;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.network.c2s.*;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.faction.FactionStorage;
import io.github.fentato.manas_ascendance.util.*;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.ogre.WickedOniRace;
import io.github.manasmods.tensura.race.orc.OrcLordRace;
import io.github.manasmods.tensura.race.vampire.VampireRace;
import io.github.manasmods.tensura.race.wight.WightRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class FactionJobsTest extends ModTestBase {
    /**
     * Resolves a name through profile, letting tests refer to players who have not joined, such as
     * H before it logs in or Z, who never does.
     */
    private UUID id(String name) {
        return profile(name).getId();
    }

    private Path configFile() {
        return gameFolder.resolve("config/manas_ascendance/general_config.json");
    }

    @Test
    void startWritesConfigAndAttachesStoragesToOverworldOnly() throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        assertEquals(10, json.getAsJsonObject("General").get("maxHero").getAsInt());
        // A revoke timer of 0 keeps absent holders seated, which hourlyRevocationOfInactiveHolders
        // relies on before it raises the timer.
        assertEquals(0, json.getAsJsonObject("General").get("titleRevokeTimer").getAsInt());
        assertTrue(json.getAsJsonObject("Faction").get("reputationReset").getAsBoolean());
        assertEquals("lp user %s parent add", json.getAsJsonObject("Command").get("commandHeroGrant").getAsString());
        Level nether = server.getLevel(Level.NETHER);
        assertNotNull(titles());
        assertNotNull(factions());
        assertNotNull(challenges());
        assertNotNull(meetings());
        assertNull(ManasAscendanceStorages.getTitleStorage(nether));
        assertNull(ManasAscendanceStorages.getFactionStorage(nether));
        assertNull(ManasAscendanceStorages.getChallenges(nether));
        assertNull(ManasAscendanceStorages.getMeetings(nether));
    }

    @Test
    void firstJoinSetsFactionSyncsAndNotifies() {
        // Alignment picks the faction on first join: HOLY gives HOLY, MAJIN gives MAJIN, CHAOS
        // gives CHAOS, and DEFAULT falls back to HOLY.
        ServerPlayer a = join("Y", HOLY), b = join("B", MAJIN), c = join("C", DEFAULT), d = join("D", CHAOS);
        assertEquals(Faction.HOLY, factions().getFaction(a.getUUID()));
        assertEquals(Faction.MAJIN, factions().getFaction(b.getUUID()));
        assertEquals(Faction.HOLY, factions().getFaction(c.getUUID()));
        assertEquals(Faction.CHAOS, factions().getFaction(d.getUUID()));
        // Rejoining with a MAJIN alignment keeps HOLY, so the faction is chosen only on the first
        // join.
        server.leave(a);
        join("Y", MAJIN);
        assertEquals(Faction.HOLY, factions().getFaction(a.getUUID()));

        // Three calls open the Hero Council, which holder H then sees announced on joining, while
        // P, who holds no title, does not.
        call(b, c, d);
        titles().addTitleHolder(HERO, id("H"), 1, server.createCommandSourceStack());
        // Challenge 0 has no title and reaches P as an ordinary pending challenge. Challenge 1
        // stakes HERO against holder H and is counted only as a title challenge.
        loadChallenges(challenge(0, id("P"), id("Z"), Long.MAX_VALUE, false, false, false, null, null),
                challenge(1, id("H"), id("Z"), Long.MAX_VALUE, false, false, false, HERO, null));
        List<String> p = chat(join("P", HOLY)), h = chat(join("H", HOLY));
        assertTrue(p.contains("You have 1 pending challenge(s)."), p.toString());
        assertFalse(p.contains("A Hero Council is in session."));
        assertTrue(h.contains("A Hero Council is in session."), h.toString());
        assertTrue(h.contains("You have 1 pending title challenge(s)."), h.toString());
        assertFalse(h.contains("You have 1 pending challenge(s)."));
    }

    @Test
    void raceChangeMakesMajinAndRevokesHero() {
        // Each of these races turns a HOLY hero into MAJIN and frees seat i+1. It also runs the
        // revoke command with the player's name substituted and, with reputationReset on by
        // default, zeroes reputation and wins.
        TensuraRace[] races = {new OrcLordRace(), new WickedOniRace(), new WightRace(), new VampireRace()};
        for (int i = 0; i < 4; i++) {
            ServerPlayer p = join("R" + i, HOLY);
            seat(p, HERO, i + 1);
            factions().addReputation(p.getUUID(), 7);
            factions().addChallengeWon(p.getUUID());
            RaceEvents.setRace(p, races[i]);
            assertEquals(Faction.MAJIN, factions().getFaction(p.getUUID()));
            assertNull(titles().getOwner(HERO, i + 1));
            assertTrue(commands().contains("lp user R" + i + " parent remove"));
            assertEquals(0, factions().getReputation(p.getUUID()));
            assertEquals(0, factions().getChallengesWon(p.getUUID()));
        }
        // A CHAOS holder who becomes a vampire keeps both faction and seat, and a plain
        // TensuraRace leaves a HOLY player unchanged.
        ServerPlayer c = join("C", CHAOS), h = join("H", HOLY);
        seat(c, HERO, 5);
        RaceEvents.setRace(c, new VampireRace());
        RaceEvents.setRace(h, new TensuraRace());
        assertEquals(Faction.CHAOS, factions().getFaction(c.getUUID()));
        assertEquals(c.getUUID(), titles().getOwner(HERO, 5));
        assertEquals(Faction.HOLY, factions().getFaction(h.getUUID()));
    }

    @Test
    void heroicSurgeNeedsLowHealthAndHeroInfluenceThenCoolsDown() {
        ServerPlayer h = join("H", HOLY), e = join("E", HOLY), m = join("M", MAJIN);
        // Both players sit well below the health limit. Hero influence at 24 is one short of the
        // 25 needed, so nothing fires, even though demon influence is high.
        h.setHealth(1);
        m.setHealth(1);
        titles().addInfluence("hero", 24);
        titles().addInfluence("demon", 25);
        server.tick();
        assertFalse(h.hasEffect(DAMAGE_RESISTANCE));
        titles().addInfluence("hero", 1);
        // With the default maximum health of 20, a tenth is 2, so 2.1 is too high. Health of 1 and
        // health of exactly 2 both trigger the surge on the next tick.
        h.setHealth(2.1f);
        server.tick();
        assertFalse(h.hasEffect(DAMAGE_RESISTANCE));
        h.setHealth(1);
        e.setHealth(2);
        server.tick();
        // Read before the asserts below, so the failure message covers E, who stands at exactly 2
        // health.
        boolean atTenth = e.hasEffect(DAMAGE_BOOST);
        // The surge grants Resistance II and Strength V (amplifiers 1 and 4) for 600 ticks. The
        // MAJIN player m never gets it.
        assertEquals(1, h.getEffect(DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(600, h.getEffect(DAMAGE_RESISTANCE).getDuration());
        assertEquals(4, h.getEffect(DAMAGE_BOOST).getAmplifier());
        assertEquals(600, h.getEffect(DAMAGE_BOOST).getDuration());
        assertFalse(m.hasEffect(DAMAGE_RESISTANCE));
        assertTrue(atTenth, "no surge at exactly a tenth of max health");
    }

    @Test
    void canUsePerkChecksFactionInfluenceAndCooldown() {
        UUID u = id("X");
        long now = System.currentTimeMillis();
        // The cooldown is 180000 ms: a use 181 s ago is ready again, while one 179 s ago is not.
        for (long ago : new long[]{181000, 179000}) {
            CompoundTag f = new CompoundTag(), cd = new CompoundTag(), tag = new CompoundTag();
            f.putUUID("uuid", u);
            cd.putUUID("uuid", u);
            cd.putInt("perk", Perks.HEROIC_SURGE.getId());
            cd.putLong("lastUse", now - ago);
            ListTag fl = new ListTag(), cl = new ListTag();
            fl.add(f);
            cl.add(cd);
            tag.put("factions", fl);
            tag.put("perk_cooldowns", cl);
            ((FactionStorage) factions()).load(tag);
            boolean ready = ago > 180000;
            // Without 25 hero influence the perk is refused even when off cooldown. The influence
            // is removed again at the end of each pass, so both passes start from the same pool.
            assertFalse(factions().canUsePerk(u, Perks.HEROIC_SURGE, Faction.HOLY, server));
            titles().addInfluence("hero", 25);
            assertEquals(ready, factions().canUsePerk(u, Perks.HEROIC_SURGE, Faction.HOLY, server));
            // The MAJIN faction never qualifies for HEROIC_SURGE.
            assertFalse(factions().canUsePerk(u, Perks.HEROIC_SURGE, Faction.MAJIN, server));
            titles().addInfluence("hero", -25);
        }
    }

    @Test
    void territoryOfMajinOwnerBuffsMajinAndSlowsOthers() {
        ServerPlayer o = join("O", MAJIN), m = join("M", MAJIN), h = join("H", HOLY);
        // Block x = z = 100 lies in chunk 6, 6 (100 >> 4 = 6), the chunk claimed below.
        m.setPos(100, 64, 100);
        h.setPos(100, 64, 100);
        ChunkDimPos pos = new ChunkDimPos(Level.OVERWORLD, 6, 6);
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        // The finally block unclaims the chunk so the claim does not carry over into other tests
        // that share the chunk manager.
        try {
            manager.claim(pos, new ChunkTeamData(new Team(o.getUUID()), Set.of()));
            server.tick();
            // Inside a MAJIN-owned claim, MAJIN visitors get Speed and Haste, others get Slowness,
            // and the owner o, who was never moved into the chunk, gets nothing.
            assertTrue(m.hasEffect(MOVEMENT_SPEED) && m.hasEffect(DIG_SPEED));
            assertFalse(m.hasEffect(MOVEMENT_SLOWDOWN));
            assertTrue(h.hasEffect(MOVEMENT_SLOWDOWN));
            assertFalse(h.hasEffect(MOVEMENT_SPEED) || h.hasEffect(DIG_SPEED));
            assertFalse(o.hasEffect(MOVEMENT_SPEED));
            // After ownership passes to a HOLY player, 20 ticks are enough for the earlier effects
            // to be gone.
            manager.claim(pos, new ChunkTeamData(new Team(h.getUUID()), Set.of()));
            for (int i = 0; i < 20; i++) server.tick();
            assertFalse(m.hasEffect(MOVEMENT_SPEED) || h.hasEffect(MOVEMENT_SLOWDOWN));
        } finally {
            manager.unclaim(pos);
        }
    }

    @Test
    void rankFollowsAuraPlusMagicule() {
        ServerPlayer p = join("P", MAJIN, true), q = join("Q", MAJIN);
        seat(p, DEMON_LORD, 1);
        UUID u = p.getUUID();
        // EP is max aura plus max magicule. 9999 + 0 stays below D, 9999 + 1 = 10000 reaches D,
        // 49999 + 1 = 50000 reaches C, and 49999 + 0 drops back to D. The client cache follows the
        // attribute change.
        p.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(9999);
        assertNull(titles().getRank(u));
        p.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(1);
        assertEquals(Rank.D, titles().getRank(u));
        p.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(49999);
        assertEquals(Rank.C, titles().getRank(u));
        assertEquals(Rank.C, ClientFactionCache.getRank(u));
        p.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(0);
        assertEquals(Rank.D, titles().getRank(u));
        p.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(4000000);
        assertEquals(Rank.SPECIAL_S, titles().getRank(u));
        // Only title holders have a rank, so q, with 4000000 EP but no seat, gets null.
        q.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(4000000);
        assertNull(titles().getRank(q.getUUID()));
    }

    @Test
    void rivalKillScoresAndAlliesLeftOut() {
        ServerPlayer d = join("D", MAJIN), h = join("H", HOLY), h2 = join("H2", HOLY);
        seat(d, DEMON_LORD, 1);
        seat(h, HERO, 1);
        seat(h2, HERO, 2);
        // A demon lord killing a hero raises demon influence from 50 to 51 and leaves hero
        // influence at 50. The killer gains 5 notoriety and the victim loses 5 valor.
        h.die(new DamageSource(d));
        assertEquals(1, titles().getRivalKilled(d.getUUID()));
        assertEquals(51.0, titles().getInfluence("demon"));
        assertEquals(50.0, titles().getInfluence("hero"));
        assertEquals(5, titles().getNotoriety(d.getUUID()));
        assertEquals(-5, titles().getValor(h.getUUID()));
        // The reverse kill raises hero influence and the killer's valor, and the dead lord's
        // notoriety falls from 5 to 0.
        d.die(new DamageSource(h2));
        assertEquals(1, titles().getRivalKilled(h2.getUUID()));
        assertEquals(51.0, titles().getInfluence("hero"));
        assertEquals(5, titles().getValor(h2.getUUID()));
        assertEquals(0, titles().getNotoriety(d.getUUID()));
        // Sharing a scoreboard team makes the two allies, so the following kill changes no
        // counter.
        d.setTeam("t");
        h.setTeam("t");
        h.die(new DamageSource(d));
        assertEquals(1, titles().getRivalKilled(d.getUUID()));
        assertEquals(51.0, titles().getInfluence("demon"));
        assertEquals(0, titles().getNotoriety(d.getUUID()));
        assertEquals(-5, titles().getValor(h.getUUID()));
    }

    @Test
    void hourlyRevocationOfInactiveHolders() {
        ServerPlayer a = join("A", HOLY), b = join("B", HOLY), c = join("C", HOLY);
        seat(a, HERO, 1);
        seat(b, HERO, 2);
        seat(c, HERO, 3);
        // N never joins, so it has no last-seen time and keeps seat 4.
        titles().addTitleHolder(HERO, id("N"), 4, server.createCommandSourceStack());
        server.leave(a);
        server.leave(b);
        assertNotNull(titles().getLastSeen(a.getUUID()));
        LocalDateTime now = LocalDateTime.now();
        // Once the timer is 24 h, A, absent 24 h, qualifies and B, absent 23 h, does not. C never
        // left, so it is kept despite its 48 h stamp.
        titles().setLastSeen(a.getUUID(), now.minusHours(24));
        titles().setLastSeen(b.getUUID(), now.minusHours(23));
        titles().setLastSeen(c.getUUID(), now.minusHours(48));
        titles().setAutoAssignDelay(null);
        // With titleRevokeTimer still at its default of 0, this hourly pass revokes no one.
        tickToHour();
        assertEquals(a.getUUID(), titles().getOwner(HERO, 1));
        config().General.titleRevokeTimer = 24;
        tickToHour();
        assertNull(titles().getOwner(HERO, 1));
        assertTrue(commands().contains("lp user A parent remove"));
        assertEquals(b.getUUID(), titles().getOwner(HERO, 2));
        assertEquals(c.getUUID(), titles().getOwner(HERO, 3));
        assertEquals(id("N"), titles().getOwner(HERO, 4));
    }

    @Test
    void stateSurvivesRestart() {
        ServerPlayer a = join("A", HOLY), d = join("D", MAJIN), x = join("X", HOLY);
        seat(a, HERO, 2);
        seat(d, DEMON_LORD, 1);
        // Builds up every persisted kind of state before the restart: kill counters, hero
        // influence of 50 + 25 = 75, a surge cooldown, an open meeting with one proposal and a
        // title challenge.
        a.die(new DamageSource(d));
        titles().addInfluence("hero", 25);
        a.setHealth(1);
        server.tick();
        call(a, d, x);
        NetworkManager.sendToServer(new RequestMeetingCreationPacket(x.getUUID(), "T", "Desc", HERO));
        // Calls a, d and x opened the meeting, so this extra call from x counts one vote toward
        // closing it; that is the 1 checked after the restart.
        call(x);
        loadChallenges(challenge(0, a.getUUID(), id("Z"), Long.MAX_VALUE, false, false, false, HERO, null));
        // Captured before the restart to prove that the stored timestamp, not a fresh one, is
        // reloaded.
        long used = factions().getPerkCooldowns(a.getUUID()).get(Perks.HEROIC_SURGE);
        restart();
        assertEquals(Faction.HOLY, factions().getFaction(a.getUUID()));
        assertEquals(Faction.MAJIN, factions().getFaction(d.getUUID()));
        assertEquals(used, factions().getPerkCooldowns(a.getUUID()).get(Perks.HEROIC_SURGE));
        assertEquals(a.getUUID(), titles().getOwner(HERO, 2));
        assertEquals(d.getUUID(), titles().getOwner(DEMON_LORD, 1));
        assertEquals(5, titles().getNotoriety(d.getUUID()));
        assertEquals(51.0, titles().getInfluence("demon"));
        assertEquals(75.0, titles().getInfluence("hero"));
        assertTrue(meetings().isMeetingActive(HERO));
        assertEquals("T", meetings().getMeetings(HERO).get(0).data.getTitleMeeting());
        assertEquals(1, meetings().getStartingVoteCount(HERO));
        assertEquals(1, challenges().getChallengesForTitle(a.getUUID()).size());
    }

    @Test
    void configFileSettingsTakeEffect() throws Exception {
        // Edits the written file and registers a new config so the values load. maxHero 1 fills
        // HERO after one seat, and a notoriety gain of 9 replaces 5. With reputationReset false,
        // reputation stays at 7 while wins still reset. The revoke command becomes deop %s, filled
        // with the name.
        JsonObject json = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        json.getAsJsonObject("General").addProperty("maxHero", 1);
        json.getAsJsonObject("General").addProperty("notorietyValorGain", 9);
        json.getAsJsonObject("Faction").addProperty("reputationReset", false);
        json.getAsJsonObject("Command").addProperty("commandHeroRevoke", "deop %s");
        Files.writeString(configFile(), json.toString());
        ConfigRegistry.registerConfig(new ManasAscendanceConfig());
        ServerPlayer h = join("H", HOLY), d = join("D", MAJIN);
        assertTrue(titles().canAssign(HERO));
        seat(h, HERO, 1);
        assertFalse(titles().canAssign(HERO));
        seat(d, DEMON_LORD, 1);
        h.die(new DamageSource(d));
        assertEquals(9, titles().getNotoriety(d.getUUID()));
        factions().addReputation(h.getUUID(), 7);
        factions().addChallengeWon(h.getUUID());
        RaceEvents.setRace(h, new OrcLordRace());
        assertEquals(7, factions().getReputation(h.getUUID()));
        assertEquals(0, factions().getChallengesWon(h.getUUID()));
        assertTrue(commands().contains("deop H"));
    }
}
