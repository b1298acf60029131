/*
 * Lists the faction perks, each with a numeric id, a serialized name, a cooldown, an owning
 * faction and an influence requirement. CODEC and getSerializedName map perks to and from their
 * names. byId maps numbers through an id-sorted table, and the name helpers build translation keys
 * from the namespace.
 */
package io.github.fentato.manas_ascendance.util;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

public enum Perks implements StringRepresentable {

    /**
     * byId looks perks up by this explicit id, not by declaration order.
     */
    TRADE(0, "trade", 0, Faction.HOLY, 0),
    SOUL(1, "soul", 0, Faction.MAJIN, 0),
    TERRITORIAL_CORRUPTION(2, "territorial_corruption", 0, Faction.MAJIN, 0),
    HEROIC_SURGE(3, "heroic_surge", 180, Faction.HOLY, 75);

    private final int id;
    private final String namespace;
    private final int cooldown;
    private final Faction faction;
    private final int influenceRequired;

    Perks(int id, String namespace, int cooldown, Faction faction, int influenceRequired) {
        this.id = id;
        this.namespace = namespace;
        this.cooldown = cooldown;
        this.faction = faction;
        this.influenceRequired = influenceRequired;
    }

    /**
     * Encodes each perk as its getSerializedName value, for example "heroic_surge".
     */
    public static final Codec<Perks> CODEC = StringRepresentable.fromEnum(Perks::values);

    @Override
    public @NotNull String getSerializedName() {
        return this.namespace;
    }

    public static Perks byId(int id) {
        // The index wraps by modulo, so id 5 gives 5 % 4 = 1, which is SOUL.
        return BY_ID[id % BY_ID.length];
    }

    public MutableComponent getName() {
        return Component.translatable("manas_ascendance.faction.perks." + this.namespace);
    }

    public MutableComponent getDescription() {
        return Component.translatable("manas_ascendance.faction.perks." + this.namespace + ".description");
    }

    /**
     * Only TRADE and SOUL are offered as suggestions; the other two perks are left out.
     */
    public static List<Perks> getCommandSuggestions() {
        return List.of(
                TRADE,
                SOUL
        );
    }

    /**
     * Sorting by id makes the array index equal the id, since the ids here run contiguously from 0
     * to 3.
     */
    private static final Perks[] BY_ID = Arrays.stream(values()).sorted(Comparator.comparingInt(Perks::getId)).toArray(Perks[]::new);

    public int getId() {
        return this.id;
    }

    public Faction getFaction() {
        return this.faction;
    }

    public String getNamespace() {
        return this.namespace;
    }

    /**
     * The stored int is widened, so HEROIC_SURGE returns 180.0 and the other perks return 0.0.
     */
    public double getCooldown() {
        return this.cooldown;
    }

    public int getInfluenceRequired() {
        return this.influenceRequired;
    }
}
