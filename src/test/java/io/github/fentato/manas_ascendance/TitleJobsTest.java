/*
 * Checks the server-side title rules against real storages and the commands and chat the server
 * recorded. Covered are a challenge settled by a kill, a defence of a seat, an expired unanswered
 * challenge forfeited when the challengee joins, and how pending challenges are split between
 * titled and untitled. The remaining cases are the hourly automatic seat assignment read from
 * saved player files, and the leaderboard built from player data and stats files. Seat changes
 * show up as "lp user <name> parent" commands and, for a connected client, in ClientFactionCache.
 */
package io.github.fentato.manas_ascendance;

import static io.github.fentato.manas_ascendance.util.ServerTitle.DEMON_LORD;
import static io.github.fentato.manas_ascendance.util.ServerTitle.HERO;
import static org.junit.jupiter.api.Assertions.*;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.util.CheckPlayerScores;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class TitleJobsTest extends ModTestBase {
    /**
     * One hour in milliseconds, the same offset challenge() uses for createdAt.
     */
    private static final long HOUR = 3_600_000L;



    /**
     * Sets the alignment, the true Demon Lord and true Hero flags, and the base maximum magicule
     * inside the join callback, so hourly assignment can read them.
     */
    private ServerPlayer joinWith(String name, Alignment a, double magicule, boolean trueDl, boolean trueHero) {
        return server.join(profile(name), p -> {
            TensuraStorages.getExistenceFrom(p).setAlignment(a);
            TensuraStorages.getExistenceFrom(p).setTrueDemonLord(trueDl);
            TensuraStorages.getExistenceFrom(p).setTrueHero(trueHero);
            p.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(magicule);
        });
    }

    @Test
    void challengeResolvedByPetKillTakesSeatThenHolderDefends() {
        ServerPlayer holder = join("Holder", Alignment.HOLY);
        ServerPlayer chal = join("Chal", Alignment.HOLY);
        seat(holder, HERO, 3);
        long later = System.currentTimeMillis() + HOUR;
        // Two accepted, active Hero challenges in opposite directions. Number 1 has Chal
        // challenging the holder, and number 2 the holder challenging Chal.
        loadChallenges(challenge(1, holder.getUUID(), chal.getUUID(), later, true, false, true, HERO, null),
                challenge(2, chal.getUUID(), holder.getUUID(), later, true, false, true, HERO, null));
        TamableAnimal pet = new TamableAnimal(server.overworld());
        pet.setOwnerUUID(chal.getUUID());

        // The killer is a pet owned by Chal, and the kill is credited to Chal. Challenge 1 is
        // resolved and seat 3 moves over, while challenge 2 stays active.
        holder.die(new DamageSource(pet));

        assertEquals(chal.getUUID(), titles().getOwner(HERO, 3));
        assertTrue(titles().getPlayerTitles(holder.getUUID()).isEmpty());
        assertTrue(commands().contains("lp user Holder parent remove"));
        assertTrue(commands().contains("lp user Chal parent add"));
        assertEquals(1, titles().getWins(chal.getUUID()));
        assertEquals(1, titles().getLosses(holder.getUUID()));
        // Taking a seat counts as a win, not a defence.
        assertEquals(0, titles().getDefenses(chal.getUUID()));
        assertEquals(1, factions().getChallengesWon(chal.getUUID()));
        assertEquals(0, factions().getChallengesWon(holder.getUUID()));
        assertEquals(1, titles().getTitleChallengesWon(HERO));
        assertNotNull(titles().getProtectionTime(chal.getUUID()));
        assertFalse(challenges().getAllChallenges().get(0).isActive());
        assertTrue(challenges().getAllChallenges().get(1).isActive());

        // The new holder now wins the return challenge by a direct kill: a defence, seat kept.
        holder.die(new DamageSource(chal));
        assertEquals(chal.getUUID(), titles().getOwner(HERO, 3));
        assertEquals(1, titles().getDefenses(chal.getUUID()));
        assertEquals(2, titles().getWins(chal.getUUID()));
        assertEquals(2, factions().getChallengesWon(chal.getUUID()));
        assertEquals(2, titles().getTitleChallengesWon(HERO));
    }

    @Test
    void expiredUnansweredChallengeIsForfeitedOnJoin() {
        ServerPlayer holder = join("Holder", Alignment.HOLY);
        // Chal's client is connected, so the seat map asserted from ClientFactionCache is what the
        // client learned from the server.
        ServerPlayer chal = join("Chal", Alignment.HOLY, true);
        seat(holder, HERO, 1);
        server.leave(holder);
        // Expired one second ago and never accepted, denied or active. It is loaded while the
        // holder is offline, so only the rejoin can settle it.
        loadChallenges(challenge(1, holder.getUUID(), chal.getUUID(), System.currentTimeMillis() - 1000,
                false, false, false, HERO, null));

        holder = join("Holder", Alignment.HOLY);

        ChallengeData c = challenges().getAllChallenges().get(0);
        assertEquals(holder.getUUID(), c.getForfeited());
        assertEquals(chal.getUUID(), titles().getOwner(HERO, 1));
        assertEquals(Map.of(1, chal.getUUID()), ClientFactionCache.getSeatsForTitle(HERO));
        assertEquals(1, factions().getChallengesWon(chal.getUUID()));
        assertEquals(1, titles().getWins(chal.getUUID()));
        assertEquals(1, titles().getLosses(holder.getUUID()));
        assertTrue(commands().contains("lp user Holder parent remove"));
    }

    @Test
    void pendingFilterSeparatesTitledAndUntitled() {
        UUID me = UUID.randomUUID(), other = UUID.randomUUID(), x = UUID.randomUUID();
        long later = System.currentTimeMillis() + HOUR, past = System.currentTimeMillis() - HOUR;
        // Trace for "me": 1 is pending and untitled, 2 pending with a title. 3 is denied, 4
        // accepted, 5 and 6 expired, 7 and 8 forfeited, and 9 belongs to someone else. So only 1
        // and 2 are listed, split by whether a title is set.
        loadChallenges(challenge(1, me, x, later, false, false, false, null, null),
                challenge(2, me, x, later, false, false, false, DEMON_LORD, null),
                challenge(3, me, x, later, false, true, false, null, null),
                challenge(4, me, x, later, true, false, false, HERO, null),
                challenge(5, me, x, past, false, false, false, null, null),
                challenge(6, me, x, past, false, false, false, HERO, null),
                challenge(7, me, x, later, false, false, false, null, me),
                challenge(8, me, x, later, false, false, false, HERO, me),
                challenge(9, other, x, later, false, false, false, null, null));

        assertEquals(List.of(1), challenges().getChallengesForChallengee(me).stream().map(ChallengeData::getId).toList());
        assertEquals(List.of(2), challenges().getChallengesForTitle(me).stream().map(ChallengeData::getId).toList());
    }

    @Test
    void hourlyAutoAssignmentFromPlayerFiles() {
        // Two seats per title. Once both are filled, canAssign is false for each.
        config().General.maxDemonLord = 2;
        config().General.maxHero = 2;
        ServerPlayer tdl = joinWith("TrueDl", Alignment.CHAOS, 1, true, false);
        ServerPlayer th = joinWith("TrueHero", Alignment.HOLY, 2, false, true);
        ServerPlayer m1 = joinWith("Majin1", Alignment.MAJIN, 500, false, false);
        ServerPlayer m2 = joinWith("Majin2", Alignment.MAJIN, 400, false, false);
        ServerPlayer h1 = joinWith("Holy1", Alignment.HOLY, 300, false, false);
        ServerPlayer d1 = joinWith("Default1", Alignment.DEFAULT, 200, false, false);
        ServerPlayer chaos = joinWith("Chaos", Alignment.CHAOS, 900, false, false);
        ServerPlayer banned = joinWith("Banned", Alignment.MAJIN, 1000, false, false);
        // Banned has the highest magicule, 1000, but is blacklisted just before the save, so it is
        // passed over.
        config().General.titleAssignmentBlacklist.add(banned.getUUID().toString());
        // Saving writes the player files that the hourly assignment reads.
        server.save();
        Minecraft.getInstance().connect(m1);

        tickToHour();

        assertTrue(ClientFactionCache.isDemonLord(m1.getUUID()));
        assertEquals(tdl.getUUID(), titles().getOwner(DEMON_LORD, 1));
        // The true Demon Lord takes seat 1 despite magicule 1. Seat 2 goes to Majin1 (500), with
        // Banned excluded and Chaos (900) not taken although its magicule is higher.
        assertEquals(m1.getUUID(), titles().getOwner(DEMON_LORD, 2));
        assertEquals(th.getUUID(), titles().getOwner(HERO, 1));
        assertEquals(h1.getUUID(), titles().getOwner(HERO, 2));
        for (ServerPlayer p : List.of(m2, d1, chaos, banned)) assertNull(titles().getTitle(p.getUUID()), p.getGameProfile().getName());
        assertFalse(titles().canAssign(DEMON_LORD));
        assertFalse(titles().canAssign(HERO));
        // The order here is exact: TrueHero's grant comes before TrueDl's, although the chat
        // summary lists Demon Lords first.
        assertEquals(List.of("lp user TrueHero parent add", "lp user TrueDl parent add", "lp user Majin1 parent add",
                "lp user Holy1 parent add"), commands());
        String summary = "Titles have been assigned:\nTrueDl - Demon Lord (Seat 1)\nMajin1 - Demon Lord (Seat 2)\n"
                + "TrueHero - Hero (Seat 1)\nHoly1 - Hero (Seat 2)";
        // The summary reaches players without a seat too, the blacklisted one included.
        for (ServerPlayer p : List.of(tdl, d1, banned)) assertTrue(chat(p).contains(summary), chat(p).toString());
        assertNull(titles().getAutoAssignDelay());

        server.getCommands().executed.clear();
        // At the next hour mark every seat is full, so nothing runs and Majin1 keeps seat 2.
        tickToHour();
        assertTrue(commands().isEmpty());
        assertEquals(m1.getUUID(), titles().getOwner(DEMON_LORD, 2));
    }

    @Test
    void leaderboardFromPlayerFiles() throws Exception {
        ServerPlayer killer = null;
        for (int i = 1; i <= 12; i++) {
            // Player Pi gets magicule i * 100, from 100 to 1200.
            ServerPlayer p = joinWith("P" + i, Alignment.HOLY, i * 100, false, false);
            if (i == 5) killer = p;
        }
        server.save();
        Path data = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        // A .dat file that is not a player's; still only 12 entries come back.
        Files.writeString(data.resolve("notes.dat"), "not a player");
        Path stats = server.getWorldPath(LevelResource.ROOT).resolve("stats");
        Files.createDirectories(stats);
        // Gives P5 11 player kills in its stats file.
        Files.writeString(stats.resolve(killer.getUUID() + ".json"),
                "{\"stats\":{\"minecraft:killed\":{\"minecraft:player\":11}}}");

        List<CheckPlayerScores.PlayerScore> top = CheckPlayerScores.getTopPlayers(server);
        assertEquals(12, top.size());
        assertEquals(killer.getUUID(), top.get(6).uuid());
        assertEquals(11, top.get(6).playerKills());
        // Worked score: 500 magicule + 11 kills * 10 = 610. Ranked below 1200, 1100, 1000, 900,
        // 800 and 700, it lands at index 6.
        assertEquals(610.0, top.get(6).totalScore());
        assertEquals(0, top.get(0).playerKills());
        assertEquals(1200.0, top.get(0).totalScore());
        for (int i = 1; i < top.size(); i++) assertTrue(top.get(i - 1).totalScore() >= top.get(i).totalScore());

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures standard output. The finally block restores it even if printing throws, so
        // later output is not swallowed.
        System.setOut(new PrintStream(out, true));
        try {
            CheckPlayerScores.printLeaderboard(server);
        } finally {
            System.setOut(old);
        }
        List<String> rows = out.toString().lines().filter(l -> l.startsWith("#")).toList();
        // Only the first 10 of the 12 players are printed as rows beginning with "#", in the same
        // order as getTopPlayers.
        assertEquals(10, rows.size());
        assertTrue(rows.get(0).contains(top.get(0).uuid().toString()));
        assertTrue(rows.get(9).contains(top.get(9).uuid().toString()));
    }
}
