/*
 * Enumerates the player factions. Each one carries a stable numeric id, a 0xRRGGBB display colour
 * and the key of the influence pool it draws on. byId maps a stored id back to its constant by
 * scanning values().
 */
package io.github.fentato.manas_ascendance.util;

/**
 * Les trois factions qu'un joueur peut rejoindre
 */
public enum Faction {

    HOLY(0, 0xFFD700, "hero"),
    MAJIN(1, 0xAA0000, "demon"),
    /**
     * CHAOS shares the "hero" pool with HOLY, so hero influence counts for both factions.
     */
    CHAOS(2, 0xAA00AA, "hero");

    private final int id;
    private final int color;
    private final String influence;

    Faction(int id, int color, String influence) {
        this.id = id;
        this.color = color;
        this.influence = influence;
    }

    /**
     * Récupère l'identifiant numérique de la faction (utilisé en NBT et dans les paquets)
     *
     * @return L'identifiant de la faction
     */
    public int getId() {
        return this.id;
    }

    /**
     * Retrouve une faction à partir de son identifiant
     *
     * @param id L'identifiant recherché
     * @return La faction correspondante ou null si aucune ne porte cet identifiant (ex : -1)
     */
    public static Faction byId(int id) {
        // A linear scan over three constants; the ids are unique, so the first match is the only
        // one.
        for (Faction faction : values()) {
            if (faction.id == id) return faction;
        }
        return null;
    }

    /**
     * Récupère la couleur RGB de la faction
     *
     * @return La couleur au format 0xRRGGBB
     */
    public int getColor() {
        return this.color;
    }

    /**
     * Récupère la clé du réservoir d'influence dont dépend la faction
     *
     * @return "demon" pour MAJIN, "hero" pour HOLY et CHAOS
     */
    public String getInfluence() {
        return this.influence;
    }
}
