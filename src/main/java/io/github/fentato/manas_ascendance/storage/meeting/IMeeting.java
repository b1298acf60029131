package io.github.fentato.manas_ascendance.storage.meeting;

import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Interface du stockage des réunions, des votes de lancement et des réunions actives
 */
public interface IMeeting {

    /**
     * Récupère les propositions d'un titre, triées par date de création
     */
    List<MeetingData.MeetingEntry> getMeetings(ServerTitle title);

    /**
     * Ajoute une nouvelle proposition
     */
    void addMeeting(ServerTitle title, UUID creator, String titleMeeting, String descriptionMeeting);

    /**
     * Vide les votes de lancement d'une réunion
     */
    void resetStartingVotes(ServerTitle title);

    /**
     * Récupère le nombre de votes de lancement
     */
    int getStartingVoteCount(ServerTitle title);

    /**
     * Enregistre le vote de lancement d'un joueur
     *
     * @return Vrai si le vote a été compté
     */
    boolean addStartingVote(ServerTitle title, UUID player);

    /**
     * Indique si un joueur a déjà voté pour lancer la réunion
     */
    boolean hasPlayerVoted(ServerTitle title, UUID player);

    /**
     * Indique si la réunion a assez de votes pour commencer
     */
    boolean canMeetingStart(ServerTitle title);

    /**
     * Supprime les propositions non acceptées d'un titre
     */
    void clearMeeting(ServerTitle title);

    /**
     * Clôture la réunion d'un titre et exécute sa commande de fin
     */
    void endMeeting(ServerTitle title, MinecraftServer server);

    /**
     * Recherche une proposition par son identifiant, ou null
     */
    MeetingData getMeetingById(ServerTitle title, int id);

    /**
     * Active ou désactive la réunion d'un titre
     */
    void setMeetingActive(ServerTitle title, boolean active);

    /**
     * Indique si la réunion d'un titre est en cours
     */
    boolean isMeetingActive(ServerTitle title);

    /**
     * Signale que le stockage doit être sauvegardé
     */
    void markDirty();
}
