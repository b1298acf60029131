/*
 * Lists the ranks in ascending order, each with an id and the minimum EP it needs. byId maps an id
 * back to a rank by scanning values().
 */
package io.github.fentato.manas_ascendance.util;

/**
 * Les rangs d'un détenteur de titre, déterminés par son EP total (aura max + magicule max)
 */
public enum Rank {

    /**
     * Both thresholds and ids ascend. FactionJobsTest shows that an EP of 9999 gives no rank,
     * exactly 10000 gives D and 4000000 gives SPECIAL_S.
     */
    D(0, 10000),
    C(1, 50000),
    B(2, 100000),
    A(3, 400000),
    S(4, 1000000),
    SPECIAL_S(5, 4000000);

    private final int id;
    private final int epNeeded;

    Rank(int id, int epNeeded) {
        this.id = id;
        this.epNeeded = epNeeded;
    }

    /**
     * Récupère l'identifiant numérique du rang
     *
     * @return L'identifiant du rang
     */
    public int getId() {
        return this.id;
    }

    /**
     * Retrouve un rang à partir de son identifiant
     *
     * @param id L'identifiant recherché
     * @return Le rang correspondant ou null si aucun ne porte cet identifiant
     */
    public static Rank byId(int id) {
        for (Rank rank : values()) {
            if (rank.id == id) return rank;
        }
        return null;
    }

    /**
     * Récupère l'EP minimum nécessaire pour atteindre ce rang
     *
     * @return Le seuil d'EP
     */
    public int getEpNeeded() {
        return this.epNeeded;
    }
}
