/*
 * Mutable counters for one faction member. Reputation can be set to any value, while challengesWon
 * only grows, by one per addChallengeWon call, with no setter to lower or reset it.
 */
package io.github.fentato.manas_ascendance.util;

/**
 * Données d'un membre de faction : sa réputation et son nombre de défis gagnés
 */
public class PlayerData {
    private int reputation;
    private int challengesWon;

    /**
     * @param reputation    La réputation initiale
     * @param challengesWon Le nombre initial de défis gagnés
     */
    public PlayerData(int reputation, int challengesWon) {
        this.reputation = reputation;
        this.challengesWon = challengesWon;
    }

    public int getReputation() {
        return this.reputation;
    }

    public void setReputation(int reputation) {
        this.reputation = reputation;
    }

    public int getChallengesWon() {
        return this.challengesWon;
    }

    /**
     * Incrémente de un le nombre de défis gagnés
     */
    public void addChallengeWon() {
        this.challengesWon++;
    }
}
