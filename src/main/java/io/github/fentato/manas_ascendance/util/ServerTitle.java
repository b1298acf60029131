/*
 * Defines the server titles that players can hold. Each has a numeric id, a namespace used to
 * build its translation key, the name of its meeting and the influence pool it draws on. getName
 * and getMeetingName feed display text. getCommandMeetingEnd reads the configured end-of-meeting
 * command at each call, so a changed config value is picked up on the next call.
 */
package io.github.fentato.manas_ascendance.util;

import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.manasmods.manascore.config.ConfigRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Les titres de serveur pouvant être détenus par les joueurs
 */
public enum ServerTitle {

    DEMON_LORD(0, "demon_lord", "walpurgis", "demon"),
    /**
     * The influence keys match Faction's: DEMON_LORD uses the MAJIN pool, and HERO uses the pool
     * shared by HOLY and CHAOS.
     */
    HERO(1, "hero", "council", "hero");

    private final int id;
    private final String namespace;
    private final String meetingName;
    private final String influence;

    ServerTitle(int id, String namespace, String meetingName, String influence) {
        this.id = id;
        this.namespace = namespace;
        this.meetingName = meetingName;
        this.influence = influence;
    }

    /**
     * Récupère l'identifiant numérique du titre
     *
     * @return L'identifiant du titre
     */
    public int getId() {
        return this.id;
    }

    /**
     * Retrouve un titre à partir de son identifiant
     *
     * @param id L'identifiant recherché
     * @return Le titre correspondant ou null si aucun ne porte cet identifiant
     */
    public static ServerTitle byId(int id) {
        for (ServerTitle title : values()) {
            if (title.id == id) return title;
        }
        return null;
    }

    /**
     * Récupère le nom traduisible du titre
     *
     * @return Le composant "manas_ascendance.title.&lt;titre&gt;"
     */
    public MutableComponent getName() {
        // Builds a fresh component on each call; for example, HERO gives the key
        // manas_ascendance.title.hero.
        return Component.translatable("manas_ascendance.title." + this.namespace);
    }

    /**
     * Récupère le nom de la réunion associée au titre (partie de clé de traduction)
     *
     * @return "walpurgis" pour DEMON_LORD, "council" pour HERO
     */
    public String getMeetingName() {
        return this.meetingName;
    }

    /**
     * Récupère la commande à exécuter à la fin de la réunion du titre, lue dans la configuration à l'appel
     *
     * @return La commande de fin de Walpurgis ou de Conseil
     */
    public String getCommandMeetingEnd() {
        // Fetched on every call rather than cached; MeetingJobsTest sets commandCouncilEnd just
        // before a meeting ends and expects that exact value.
        ManasAscendanceConfig config = ConfigRegistry.getConfig(ManasAscendanceConfig.class);
        // Every title other than DEMON_LORD falls to the council command.
        return this == DEMON_LORD ? config.Command.commandWalpurgisEnd : config.Command.commandCouncilEnd;
    }

    /**
     * Récupère la clé du réservoir d'influence dont dépend le titre
     *
     * @return "demon" pour DEMON_LORD, "hero" pour HERO
     */
    public String getInfluence() {
        return this.influence;
    }
}
