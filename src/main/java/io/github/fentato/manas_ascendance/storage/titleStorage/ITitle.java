package io.github.fentato.manas_ascendance.storage.titleStorage;

import io.github.fentato.manas_ascendance.util.Rank;
import io.github.fentato.manas_ascendance.util.ServerTitle;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

/**
 * Interface du stockage des titres : sièges, statistiques des détenteurs, influences et assignation automatique
 */
public interface ITitle {

    /**
     * Signale que le stockage doit être sauvegardé
     */
    void markDirty();

    // --- Sièges ---

    /**
     * Indique si un siège (1 à max selon la configuration) est libre pour ce titre
     */
    boolean canAssign(ServerTitle title);

    /**
     * Nombre de sièges configuré pour un titre (maxDemonLord ou maxHero)
     */
    int getMaxSeats(ServerTitle title);

    /**
     * Récupère le détenteur d'un siège, ou null s'il est libre
     */
    UUID getOwner(ServerTitle title, int seat);

    /**
     * Récupère le premier titre détenu par un joueur, ou null
     */
    ServerTitle getTitle(UUID uuid);

    /**
     * Récupère tous les titres détenus par un joueur
     */
    List<ServerTitle> getPlayerTitles(UUID uuid);

    /**
     * Indique si un joueur détient le titre de Seigneur Démon
     */
    boolean isDemonLord(UUID uuid);

    /**
     * Installe un joueur sur un siège et exécute la commande d'attribution du titre
     */
    void addTitleHolder(ServerTitle title, UUID uuid, int seat, CommandSourceStack source);

    /**
     * Libère les sièges d'un joueur pour ce titre et exécute la commande de retrait du titre
     */
    void removeTitleHolder(ServerTitle title, UUID uuid, CommandSourceStack source);

    /**
     * Libère tous les sièges d'un joueur, commandes de retrait exécutées par le serveur
     */
    void removeOwner(UUID uuid);

    // --- Statistiques par détenteur ---

    Rank getRank(UUID uuid);

    void setRank(UUID uuid, Rank rank);

    void addRivalKilled(UUID uuid);

    int getRivalKilled(UUID uuid);

    void addNotoriety(UUID uuid, int amount);

    int getNotoriety(UUID uuid);

    void addValor(UUID uuid, int amount);

    int getValor(UUID uuid);

    void addWin(UUID uuid);

    int getWins(UUID uuid);

    void addLoss(UUID uuid);

    int getLosses(UUID uuid);

    void addDefense(UUID uuid);

    int getDefenses(UUID uuid);

    void setAssignmentDate(UUID uuid, LocalDateTime date);

    LocalDateTime getAssignmentDate(UUID uuid);

    /**
     * Prolonge la protection d'un joueur de quelques heures, à partir du plus tard entre maintenant et sa fin actuelle
     */
    void addProtectionTime(UUID uuid, int hours);

    LocalDateTime getProtectionTime(UUID uuid);

    void setLastSeen(UUID uuid, LocalDateTime date);

    LocalDateTime getLastSeen(UUID uuid);

    // --- Influences ("demon" et "hero") ---

    double getInfluence(String key);

    void addInfluence(String key, double amount);

    // --- Défis gagnés par titre ---

    int getTitleChallengesWon(ServerTitle title);

    void addTitleChallengeWon(ServerTitle title);

    // --- Assignation automatique ---

    LocalDateTime getAutoAssignDelay();

    void setAutoAssignDelay(LocalDateTime date);
}
