/*
 * Integration tests for title meetings and for client syncing, built on ModTestBase. Heroes are
 * seated in order, proposals and votes go through the same C2S packets a client sends, and the
 * tests assert on the meeting storage, on chat and on ClientFactionCache. The last two tests check
 * the challenge snapshot sent to a joining client field by field, and check that each single
 * storage change survives a restart.
 */
package io.github.fentato.manas_ascendance;

import static io.github.fentato.manas_ascendance.util.ServerTitle.HERO;
import static org.junit.jupiter.api.Assertions.*;

import io.github.fentato.manas_ascendance.client.helper.ClientFactionCache;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCall;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCreationPacket;
import io.github.fentato.manas_ascendance.network.c2s.RequestVoteMeetingPacket;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.Perks;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class MeetingJobsTest extends ModTestBase {
    private ServerPlayer[] heroes(String... names) {
        ServerPlayer[] ps = new ServerPlayer[names.length];
        // Seats are assigned in name order, from 1 to names.length.
        for (int i = 0; i < names.length; i++) seat(ps[i] = join(names[i], Alignment.HOLY), HERO, i + 1);
        return ps;
    }


    private void propose(ServerPlayer p, String title) {
        send(p, new RequestMeetingCreationPacket(p.getUUID(), title, "About " + title, HERO));
    }

    private void vote(ServerPlayer p, MeetingData m, boolean inFavour) {
        send(p, new RequestVoteMeetingPacket(m.getId(), HERO, inFavour, p.getUUID()));
    }


    @Test
    void threeCallsStartTheMeetingAndThreeMoreEndIt() {
        // Set before the meeting ends, so the last recorded command can be matched exactly.
        config().Command.commandCouncilEnd = "council end";
        ServerPlayer[] h = heroes("Call1", "Call2", "Call3");
        // A repeat call by the same player counts once, and the player is told so.
        call(h[0], h[0]);
        assertEquals(1, meetings().getStartingVoteCount(HERO));
        assertTrue(chat(h[0]).contains("You have already voted to call this meeting."));
        call(h[1]);
        assertFalse(meetings().isMeetingActive(HERO));
        call(h[2]);
        assertTrue(meetings().isMeetingActive(HERO));

        propose(h[0], "Kept");
        propose(h[1], "Dropped");
        // Kept gets 3 votes for and 0 against and is accepted, while Dropped gets none.
        for (ServerPlayer p : h) vote(p, proposal("Kept"), true);
        // Three more calls close the meeting, and only the accepted proposal is still listed
        // afterwards.
        call(h);
        assertFalse(meetings().isMeetingActive(HERO));
        assertEquals("council end", commands().get(commands().size() - 1));
        assertEquals(List.of("Kept"), meetings().getMeetings(HERO).stream().map(e -> e.data.getTitleMeeting()).toList());
    }

    @Test
    void proposalsTakeOneVotePerPlayerAndAreAcceptedAtTheQuorum() {
        ServerPlayer[] h = heroes("Vote1", "Vote2", "Vote3", "Vote4");
        ServerPlayer[] o = {join("Vote5", Alignment.HOLY), join("Vote6", Alignment.HOLY), join("Vote7", Alignment.HOLY), join("Vote8", Alignment.HOLY)};
        call(h[0], h[1], h[2]);
        propose(h[0], "Tax");
        MeetingData tax = proposal("Tax");
        assertEquals(h[0].getUUID(), tax.getCreator());
        assertEquals("About Tax", tax.getDescriptionMeeting());

        vote(h[0], tax, true);
        // H0's repeat votes, including the switch to against, are ignored. After H2 the tally is 2
        // for (H0, H2) and 1 against (H1), below the quorum of 3.
        vote(h[0], tax, true);
        vote(h[0], tax, false);
        vote(h[1], tax, false);
        vote(h[2], tax, true);
        assertFalse(proposal("Tax").isAccepted());
        assertEquals(1, chat(h[0]).stream().filter("You voted for the proposal."::equals).count());
        // The non-holders' votes count too, giving 3 for and 3 against, which is still not
        // accepted.
        vote(o[0], tax, false);
        vote(o[1], tax, false);
        vote(o[2], tax, true);
        assertFalse(proposal("Tax").isAccepted(), "3 for, 3 against");
        // 4 for against 3 meets both rules and accepts the proposal. The later vote against leaves
        // 3, so an accepted proposal takes no further votes.
        vote(h[3], tax, true);
        tax = proposal("Tax");
        assertTrue(tax.isAccepted());
        assertEquals(List.of(4, 3), List.of(tax.getNumberVote(), tax.getNumberAgainst()));
        vote(o[3], tax, false);
        assertEquals(3, proposal("Tax").getNumberAgainst());

        propose(h[1], "Walls");
        // No player action closes a meeting without also dropping its open proposals.
        meetings().setMeetingActive(HERO, false);
        // With the meeting inactive the vote is refused, so the for count stays at 0.
        vote(o[3], proposal("Walls"), true);
        assertEquals(0, proposal("Walls").getNumberVote());
    }

    @Test
    void clientCacheFollowsTheServerAfterJoinC2sChangesAndAttributeChanges() {
        UUID seated = profile("Sync0").getId();
        titles().addTitleHolder(HERO, seated, 2, server.createCommandSourceStack().withPermission(4));
        titles().addInfluence("demon", 12);
        ServerPlayer p = join("Sync1", Alignment.MAJIN, true);
        assertEquals(Faction.MAJIN, ClientFactionCache.getFaction(p.getUUID()));
        assertEquals(Map.of(2, seated), ClientFactionCache.getSeatsForTitle(HERO));
        // The client sees demon influence of 50 + 12 = 62 right after joining.
        assertEquals(62.0, ClientFactionCache.getDemonInfluence());

        send(p, new RequestMeetingCall(p.getUUID(), HERO));
        assertEquals(1, ClientFactionCache.getStartingVoteCount(HERO));

        // The hero influence of 50 + 7 = 57 is checked only after an attribute change, which the
        // test relies on to resync the client.
        titles().addInfluence("hero", 7);
        p.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(500);
        assertEquals(57.0, ClientFactionCache.getHeroInfluence());
    }

    private static List<List<Object>> fields(List<ChallengeData> list) {
        // Flattens every getter into a list so two challenge lists compare field by field, since
        // ChallengeData defines no equals.
        return list.stream().map(c -> Arrays.<Object>asList(c.getId(), c.getChallengee(), c.getChallenger(), c.getCreatedAt(),
                c.getExpiresAt(), c.isAccepted(), c.isDenied(), c.isActive(), c.getTitle(), c.getForfeited())).toList();
    }

    @Test
    void snapshotCarriesChallengesWithAndWithoutTitleAndForfeit() {
        UUID me = profile("Chal1").getId(), foe = profile("Chal2").getId();
        // Expiry times near Long.MAX_VALUE keep both challenges live. The first has a title and a
        // forfeit and the second has neither, covering both null paths of the snapshot.
        loadChallenges(challenge(1, me, foe, Long.MAX_VALUE - 1, true, false, true, HERO, foe),
                challenge(2, foe, me, Long.MAX_VALUE - 2, false, true, false, null, null));
        join("Chal1", Alignment.HOLY, true);
        List<ChallengeData> got = ClientFactionCache.getChallenges();
        assertEquals(2, got.size());
        assertEquals(Optional.of(HERO), got.get(0).getTitle());
        assertEquals(foe, got.get(0).getForfeited());
        assertEquals(Optional.empty(), got.get(1).getTitle());
        assertNull(got.get(1).getForfeited());
        assertEquals(fields(challenges().getAllChallenges()), fields(got));
    }

    @Test
    void eachStorageChangeIsSavedWithoutAnotherChange() {
        UUID u = profile("Saver").getId();
        // Saving first sets a baseline, so each restart below follows exactly one storage change,
        // which must therefore be persisted on its own.
        server.save();
        meetings().addMeeting(HERO, u, "Saved", "Alone");
        restart();
        assertEquals(1, meetings().getMeetings(HERO).size());
        meetings().addStartingVote(HERO, u);
        restart();
        assertEquals(1, meetings().getStartingVoteCount(HERO));
        meetings().resetStartingVotes(HERO);
        restart();
        assertEquals(0, meetings().getStartingVoteCount(HERO));
        factions().setPerkUsed(u, Perks.HEROIC_SURGE);
        restart();
        assertTrue(factions().getRemainingCooldown(u, Perks.HEROIC_SURGE) > 0);
    }
}
