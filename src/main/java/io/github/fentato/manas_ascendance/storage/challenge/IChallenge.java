package io.github.fentato.manas_ascendance.storage.challenge;

import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Interface du stockage des défis entre joueurs
 */
public interface IChallenge {

    /**
     * Récupère tous les défis enregistrés
     */
    List<ChallengeData> getAllChallenges();

    /**
     * Récupère les défis en attente, sans titre en jeu, adressés à un joueur
     */
    List<ChallengeData> getChallengesForChallengee(UUID uuid);

    /**
     * Récupère les défis en attente, avec un titre en jeu, adressés à un joueur
     */
    List<ChallengeData> getChallengesForTitle(UUID uuid);

    /**
     * Termine le défi actif entre deux joueurs et attribue victoires, défaites, défenses et sièges
     */
    void endChallenge(MinecraftServer server, ServerTitle title, UUID winner, UUID loser);

    /**
     * Déclare forfait pour chaque défi expiré sans réponse adressé à un joueur
     */
    void processForfeitedChallenges(MinecraftServer server, UUID uuid);
}
