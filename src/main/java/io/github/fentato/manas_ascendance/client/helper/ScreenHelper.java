/*
 * Resolves player names and skin textures for menu entries, and draws player heads and compact
 * numbers. fetchSkinAndName fills a PlayerEntry from the name cache first, then from the
 * connection's player list. Failing both, it parks the entry in PENDING and asks the server for
 * the profile. cacheName and cacheSkinAndApply are the later entry points that fill the caches and
 * update every parked entry for that UUID.
 */
package io.github.fentato.manas_ascendance.client.helper;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import dev.architectury.networking.NetworkManager;

import io.github.fentato.manas_ascendance.network.c2s.RequestPlayerProfilePacket;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class ScreenHelper {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Map<UUID, String> NAME_CACHE = new ConcurrentHashMap<>();
    private static final Map<UUID, ResourceLocation> SKIN_CACHE = new ConcurrentHashMap<>();

    /**
     * Entries still waiting for a server profile, grouped by UUID; only cacheSkinAndApply removes
     * a group.
     */
    private static final Map<UUID, List<PlayerEntry>> PENDING = new ConcurrentHashMap<>();

    public static class PlayerEntry {
        public final UUID uuid;
        public String displayName;
        public ResourceLocation cachedSkin;

        /**
         * Starts with the UUID string as the name and the default skin for that UUID, so an entry
         * can be drawn before resolution finishes.
         */
        public PlayerEntry(UUID uuid) {
            this.uuid = uuid;
            this.displayName = uuid.toString();
            this.cachedSkin = DefaultPlayerSkin.get(uuid).texture();
        }
    }

    public static void fetchSkinAndName(PlayerEntry entry) {
        Minecraft mc = Minecraft.getInstance();

        String cachedName = NAME_CACHE.get(entry.uuid);
        if (cachedName != null) {
            entry.displayName = cachedName;
            // A cached name with no cached skin falls back to the default skin for the UUID.
            entry.cachedSkin = SKIN_CACHE.getOrDefault(entry.uuid, DefaultPlayerSkin.get(entry.uuid).texture());
            return;
        }

        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(entry.uuid);
            if (info != null) {
                entry.displayName = info.getProfile().getName();
                entry.cachedSkin = info.getSkin().texture();
                NAME_CACHE.put(entry.uuid, entry.displayName);
                SKIN_CACHE.put(entry.uuid, entry.cachedSkin);
                return;
            }
        }

        PENDING.computeIfAbsent(entry.uuid, k -> new CopyOnWriteArrayList<>()).add(entry);

        // Only the first waiting entry triggers a profile request to the server
        boolean alreadyRequested = PENDING.get(entry.uuid).size() > 1;
        if (!alreadyRequested) {
            NetworkManager.sendToServer(new RequestPlayerProfilePacket(entry.uuid));
        }
    }

    /**
     * Updates the names of waiting entries but leaves them in PENDING, so a later
     * cacheSkinAndApply still reaches them.
     */
    public static void cacheName(UUID uuid, String name) {
        NAME_CACHE.put(uuid, name);
        List<PlayerEntry> waiting = PENDING.get(uuid);
        if (waiting != null) {
            for (PlayerEntry e : waiting) e.displayName = name;
        }
    }

    public static void cacheSkinAndApply(UUID uuid, String name, ResourceLocation skin) {
        NAME_CACHE.put(uuid, name);
        SKIN_CACHE.put(uuid, skin);

        List<PlayerEntry> waiting = PENDING.remove(uuid);
        if (waiting != null) {
            for (PlayerEntry e : waiting) {
                e.displayName = name;
                e.cachedSkin = skin;
            }
        }
    }

    /**
     * Draws the 8x8 face region at (8,8) of a 64x64 skin, scaled to size, then the hat overlay at
     * (40,8) with blending on, so that its transparent pixels let the face show through.
     */
    public static void renderPlayerHead(GuiGraphics graphics, ResourceLocation skinTexture, int x, int y, int size) {
        if (skinTexture == null) return;

        graphics.blit(skinTexture, x, y, size, size, 8f, 8f, 8, 8, 64, 64);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(skinTexture, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
        RenderSystem.disableBlend();
    }

    /**
     * Example: 1,234,567 gives the million key with "1.23", 15,000 gives the thousand key with
     * "15", and 9,999 stays a literal "9999". Values below 10,000, negatives included, are printed
     * whole with half-even rounding, so 2.5 prints as "2".
     */
    public static Component getShortenedNumber(double number) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (number >= 1000000000) return Component.translatable("tensura.main_menu.billion_index", df.format(number / 1000000000.0));
        else if (number >= 1000000) return Component.translatable("tensura.main_menu.million_index", df.format(number / 1000000.0));
        else if (number >= 10000) return Component.translatable("faction.menu.thousand_index", df.format(number / 1000.0));
        return Component.literal(new DecimalFormat("#").format(number));
    }
}
