/*
 * Tracks one proposal raised during a title's meeting: its creator, subject, description and
 * running tallies. Votes go through addVoteFor or addVoteAgainst. Each first records the voter in
 * a concurrent in-memory set, so a UUID counts once across both sides, then bumps its tally and
 * re-evaluates acceptance. MeetingEntry bundles a proposal with its title and creator for listing.
 */
package io.github.fentato.manas_ascendance.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Une proposition soumise pendant une réunion (Walpurgis ou Conseil) et ses votes
 */
public class MeetingData {
    private final int id;
    private final UUID creator;
    private final long createdAt;
    private final String titleMeeting;
    private final String descriptionMeeting;
    /**
     * Not final, because updateAccepted can flip it to true; nothing in the class sets it back to
     * false.
     */
    private boolean accepted;
    private final ServerTitle title;
    /**
     * These tallies can be seeded from stored counts, while the voter set always starts empty, so
     * a rebuilt proposal remembers its counts but not who voted.
     */
    private int numberVote;
    private int numberAgainst;

    // Joueurs ayant déjà voté (pour ou contre), gardés en mémoire seulement
    private final Set<UUID> voters;

    /**
     * @param id                 L'identifiant de la proposition
     * @param creator            L'UUID du créateur
     * @param createdAt          La date de création (millisecondes)
     * @param titleMeeting       Le sujet de la proposition
     * @param descriptionMeeting La description de la proposition
     * @param accepted           Vrai si la proposition est acceptée
     * @param title              Le titre dont relève la réunion
     * @param numberVote         Le nombre de votes pour
     * @param numberAgainst      Le nombre de votes contre
     */
    public MeetingData(int id, UUID creator, long createdAt, String titleMeeting, String descriptionMeeting,
                       boolean accepted, ServerTitle title, int numberVote, int numberAgainst) {
        this.id = id;
        this.creator = creator;
        this.createdAt = createdAt;
        this.titleMeeting = titleMeeting;
        this.descriptionMeeting = descriptionMeeting;
        this.accepted = accepted;
        this.title = title;
        this.numberVote = numberVote;
        this.numberAgainst = numberAgainst;
        // Always a fresh empty set, whatever counts were passed in.
        this.voters = ConcurrentHashMap.newKeySet();
    }

    public int getId() {
        return this.id;
    }

    public UUID getCreator() {
        return this.creator;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getTitleMeeting() {
        return this.titleMeeting;
    }

    public String getDescriptionMeeting() {
        return this.descriptionMeeting;
    }

    public boolean isAccepted() {
        return this.accepted;
    }

    public ServerTitle getTitle() {
        return this.title;
    }

    public int getNumberVote() {
        return this.numberVote;
    }

    public int getNumberAgainst() {
        return this.numberAgainst;
    }

    /**
     * Enregistre un vote pour la proposition
     *
     * @param voter L'UUID du votant
     * @return Vrai si le vote a été compté, faux si ce joueur a déjà voté
     */
    public boolean addVoteFor(UUID voter) {
        // Set.add returns false for a UUID that is already present, whether it voted for or
        // against, so a second vote of either kind is rejected before any tally moves.
        if (!voters.add(voter)) return false;
        numberVote++;
        updateAccepted();
        return true;
    }

    /**
     * Enregistre un vote contre la proposition
     *
     * @param voter L'UUID du votant
     * @return Vrai si le vote a été compté, faux si ce joueur a déjà voté
     */
    public boolean addVoteAgainst(UUID voter) {
        if (!voters.add(voter)) return false;
        numberAgainst++;
        updateAccepted();
        return true;
    }

    /**
     * Accepte la proposition dès qu'elle a au moins 3 votes pour et plus de votes pour que contre
     */
    private void updateAccepted() {
        // For example, 3 for and 3 against stays open, and a fourth vote for gives 4 > 3 and
        // accepts. Two votes for never accept, however few votes are against. Because this method
        // only ever sets the flag to true, later votes against cannot undo acceptance.
        if (numberVote >= 3 && numberVote > numberAgainst) {
            accepted = true;
        }
    }

    /**
     * Entrée de liste associant une proposition à son titre et à son créateur
     */
    public static class MeetingEntry {
        public final ServerTitle title;
        public final UUID creator;
        public final MeetingData data;

        public MeetingEntry(ServerTitle title, UUID creator, MeetingData data) {
            this.title = title;
            this.creator = creator;
            this.data = data;
        }
    }
}
