/*
 * Holds one challenge between two players as a plain record. Its id, both player UUIDs, creation
 * and expiry times in milliseconds and its accept and deny outcome are fixed at construction. Only
 * the active flag and the forfeiting player can change afterwards, through their setters. The
 * optional title stake is stored as a nullable field but handed out wrapped in an Optional, while
 * the forfeit is handed out as a raw nullable UUID, so callers must null-check one and not the
 * other.
 */
package io.github.fentato.manas_ascendance.util;

import java.util.Optional;
import java.util.UUID;

/**
 * Un défi lancé par un joueur (challenger) à un autre (challengee), avec éventuellement un titre en jeu
 */
public class ChallengeData {
    private final int id;
    private final UUID challengee;
    private final UUID challenger;
    private final long createdAt;
    private final long expiresAt;
    /**
     * Accepted and denied are two independent final flags rather than one state value, so a
     * changed answer means building a new ChallengeData.
     */
    private final boolean accepted;
    private final boolean denied;
    /**
     * Apart from forfeited, the only field that can change after construction, through setActive.
     */
    private boolean active;
    // Null quand aucun titre n'est en jeu
    private final ServerTitle title;
    // UUID du joueur ayant déclaré forfait, null sinon
    private UUID forfeited;

    /**
     * @param id         L'identifiant du défi
     * @param challengee Le joueur défié
     * @param challenger Le joueur qui lance le défi
     * @param createdAt  La date de création (millisecondes)
     * @param expiresAt  La date d'expiration (millisecondes)
     * @param accepted   Vrai si le défi a été accepté
     * @param denied     Vrai si le défi a été refusé
     * @param active     Vrai si le défi est en cours
     * @param title      Le titre en jeu, ou null
     * @param forfeited  L'UUID du joueur ayant déclaré forfait, ou null
     */
    public ChallengeData(int id, UUID challengee, UUID challenger, long createdAt, long expiresAt, boolean accepted,
                         boolean denied, boolean active, ServerTitle title, UUID forfeited) {
        this.id = id;
        this.challengee = challengee;
        this.challenger = challenger;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.accepted = accepted;
        this.denied = denied;
        this.active = active;
        this.title = title;
        this.forfeited = forfeited;
    }

    public int getId() {
        return this.id;
    }

    public UUID getChallengee() {
        return this.challengee;
    }

    public UUID getChallenger() {
        return this.challenger;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    public boolean isAccepted() {
        return this.accepted;
    }

    public boolean isDenied() {
        return this.denied;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Récupère le titre en jeu dans ce défi
     *
     * @return Le titre, ou Optional.empty() pour un défi sans titre
     */
    public Optional<ServerTitle> getTitle() {
        // Wraps at each call, so a challenge built with a null title yields Optional.empty();
        // MeetingJobsTest compares these Optionals directly.
        return Optional.ofNullable(this.title);
    }

    /**
     * Récupère le joueur ayant déclaré forfait
     *
     * @return Son UUID, ou null si personne n'a déclaré forfait
     */
    public UUID getForfeited() {
        return this.forfeited;
    }

    /**
     * Passing null clears the forfeit; nothing here ties the UUID to either the challenger or the
     * challengee.
     */
    public void setForfeited(UUID forfeited) {
        this.forfeited = forfeited;
    }
}
