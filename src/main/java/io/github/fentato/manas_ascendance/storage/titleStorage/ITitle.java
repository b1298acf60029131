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

    /**
     * Récupère le rang d'un détenteur, ou null
     */
    Rank getRank(UUID uuid);

    /**
     * Définit le rang d'un détenteur
     */
    void setRank(UUID uuid, Rank rank);

    /**
     * Incrémente le nombre de rivaux tués par un joueur
     */
    void addRivalKilled(UUID uuid);

    /**
     * Récupère le nombre de rivaux tués par un joueur
     */
    int getRivalKilled(UUID uuid);

    /**
     * Ajoute (ou retire) de la notoriété à un joueur
     */
    void addNotoriety(UUID uuid, int amount);

    /**
     * Récupère la notoriété d'un joueur
     */
    int getNotoriety(UUID uuid);

    /**
     * Ajoute (ou retire) de la bravoure à un joueur
     */
    void addValor(UUID uuid, int amount);

    /**
     * Récupère la bravoure d'un joueur
     */
    int getValor(UUID uuid);

    /**
     * Incrémente le nombre de victoires d'un joueur
     */
    void addWin(UUID uuid);

    /**
     * Récupère le nombre de victoires d'un joueur
     */
    int getWins(UUID uuid);

    /**
     * Incrémente le nombre de défaites d'un joueur
     */
    void addLoss(UUID uuid);

    /**
     * Récupère le nombre de défaites d'un joueur
     */
    int getLosses(UUID uuid);

    /**
     * Incrémente le nombre de défenses d'un joueur
     */
    void addDefense(UUID uuid);

    /**
     * Récupère le nombre de défenses d'un joueur
     */
    int getDefenses(UUID uuid);

    /**
     * Définit la date d'attribution du titre d'un joueur
     */
    void setAssignmentDate(UUID uuid, LocalDateTime date);

    /**
     * Récupère la date d'attribution du titre d'un joueur, ou null
     */
    LocalDateTime getAssignmentDate(UUID uuid);

    /**
     * Prolonge la protection d'un joueur de quelques heures, à partir du plus tard entre maintenant et sa fin actuelle
     */
    void addProtectionTime(UUID uuid, int hours);

    /**
     * Récupère la fin de la protection d'un joueur, ou null
     */
    LocalDateTime getProtectionTime(UUID uuid);

    /**
     * Définit la dernière date de présence d'un joueur
     */
    void setLastSeen(UUID uuid, LocalDateTime date);

    /**
     * Récupère la dernière date de présence d'un joueur, ou null
     */
    LocalDateTime getLastSeen(UUID uuid);

    /**
     * Récupère la valeur d'un réservoir d'influence ("demon" ou "hero")
     */
    double getInfluence(String key);

    /**
     * Ajoute (ou retire) de l'influence à un réservoir
     */
    void addInfluence(String key, double amount);

    /**
     * Récupère le nombre de défis gagnés par les détenteurs d'un titre
     */
    int getTitleChallengesWon(ServerTitle title);

    /**
     * Incrémente le nombre de défis gagnés par les détenteurs d'un titre
     */
    void addTitleChallengeWon(ServerTitle title);

    /**
     * Récupère la date de la prochaine assignation automatique, ou null
     */
    LocalDateTime getAutoAssignDelay();

    /**
     * Définit la date de la prochaine assignation automatique
     */
    void setAutoAssignDelay(LocalDateTime date);
}
