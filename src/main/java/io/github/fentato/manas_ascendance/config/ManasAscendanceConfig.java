/*
 * Holds the mod's server-tunable settings as public fields, grouped into three nested sub-configs:
 * General (title caps, kill rewards, the assignment blacklist and the offline revoke timer),
 * Faction (perk percentages and reset switches) and Command (console command templates for title
 * and event changes). Each group extends ManasSubConfig and is created eagerly, so the groups are
 * never null even before any file is read, and getFileName names the file the values belong to.
 */
package io.github.fentato.manas_ascendance.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

import java.util.ArrayList;
import java.util.List;

public class ManasAscendanceConfig extends ManasConfig {
    public General General = new General();
    public Faction Faction = new Faction();
    public Command Command = new Command();

    @Override
    public String getFileName() {
        // The slash puts general_config under a manas_ascendance folder segment rather than at the
        // top level.
        return "manas_ascendance/general_config";
    }

    /**
     * The four grant and revoke templates each carry a single %s format placeholder, while the two
     * end-of-event commands start as empty strings.
     */
    public static class Command extends ManasSubConfig {
        @Comment("The command to execute when a player becomes a Demon Lord.")
        public String commandDemonLordGrant = "lp user %s parent add";
        @Comment("The command to execute when a player becomes a Hero.")
        public String commandHeroGrant = "lp user %s parent add";
        @Comment("The command to execute when a player stops being a Demon Lord.")
        public String commandDemonLordRevoke = "lp user %s parent remove";
        @Comment("The command to execute when a player stops being a Hero.")
        public String commandHeroRevoke = "lp user %s parent remove";
        @Comment("The command to execute when a Walpurgis ends.")
        public String commandWalpurgisEnd = "";
        @Comment("The command to execute when a Hero Council ends.")
        public String commandCouncilEnd = "";
    }

    public static class Faction extends ManasSubConfig {
        /**
         * The perk values are whole percentages, so the default 10 stands for ten percent rather
         * than a 0.1 factor.
         */
        @Comment("The percentage of soul gain increase given by the Soul Siphon perk.")
        public double soulSiphonGainIncrease = 10;
        @Comment("The percentage of reduction for trades of villagers given by the Better Trades perk.")
        public double betterTradeVillagerReduction = 10;
        @Comment("The percentage of reduction for trades of dwarves given by the Better Trades perk.")
        public double betterTradeDwarfReduction = 10;
        /**
         * Both reset switches default to true, so a faction change clears reputation and challenge
         * wins unless they are turned off.
         */
        @Comment("Should reputation be reset when changing faction.")
        public boolean reputationReset = true;
        @Comment("Should the number of challenges won be reset when changing faction.")
        public boolean challengesWonReset = true;
    }

    public static class General extends ManasSubConfig {
        @Comment("The max amount of possible Demon Lords")
        public int maxDemonLord = 10;
        @Comment("The max amount of possible Heroes")
        public int maxHero = 10;
        @Comment("The amount of influence gained when a title holder kills a rival.")
        public int influenceGain = 1;
        @Comment("The amount of notoriety/valor gained when a title holder kills a rival outside of a challenge.")
        public int notorietyValorGain = 5;
        @Comment("The amount of notoriety/valor lost when a title holder is killed by a rival outside of a challenge.")
        public int notorietyValorLoss = 5;
        @Comment("UUIDs of players that should be skipped entirely during automatic title assignment.")
        public List<String> titleAssignmentBlacklist = new ArrayList<>();
        @Comment("The amount of hours a title holder can be offline before their title is automatically revoked. 0 means it is disabled.")
        public int titleRevokeTimer = 0;
    }
}
