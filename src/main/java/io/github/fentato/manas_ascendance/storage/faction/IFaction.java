package io.github.fentato.manas_ascendance.storage.faction;

import io.github.fentato.manas_ascendance.util.Faction;
import io.github.fentato.manas_ascendance.util.Perks;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Interface du stockage des factions, de l'adhésion des joueurs et des cooldowns de perks
 */
public interface IFaction {

    /**
     * Affecte un joueur à une faction
     */
    void setFaction(UUID uuid, Faction faction);

    /**
     * Vérifie si un joueur d'une faction donnée peut utiliser un perk
     */
    boolean canUsePerk(UUID uuid, Perks perk, Faction faction, MinecraftServer server);

    /**
     * Récupère tous les cooldowns de perks d'un joueur
     */
    Map<Perks, Long> getPerkCooldowns(UUID uuid);

    /**
     * Enregistre l'activation d'un perk
     */
    void setPerkUsed(UUID uuid, Perks perk);

    /**
     * Calcule le temps de cooldown restant pour un perk, en millisecondes
     */
    long getRemainingCooldown(UUID uuid, Perks perk);

    /**
     * Retire un joueur de toutes les factions
     */
    void removeFromAllFactions(UUID uuid);

    /**
     * Récupère la faction d'un joueur, ou null
     */
    Faction getFaction(UUID uuid);

    /**
     * Récupère la réputation d'un joueur
     */
    int getReputation(UUID uuid);

    /**
     * Ajoute (ou retire) de la réputation à un joueur
     */
    void addReputation(UUID uuid, int amount);

    /**
     * Définit la réputation d'un joueur
     */
    void setReputation(UUID uuid, int value);

    /**
     * Récupère les membres d'une faction
     */
    List<UUID> getMembers(Faction faction);

    /**
     * Récupère le nombre de défis gagnés par un joueur
     */
    int getChallengesWon(UUID uuid);

    /**
     * Incrémente le nombre de défis gagnés par un joueur
     */
    void addChallengeWon(UUID uuid);

    /**
     * Signale que le stockage doit être sauvegardé
     */
    void markDirty();
}
