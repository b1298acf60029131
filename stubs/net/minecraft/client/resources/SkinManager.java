// Stand-in for Minecraft's SkinManager: maps a profile's "textures" property to a skin texture location.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /**
     * With a "textures" property (Base64 JSON {"textures":{"SKIN":{"url":...}}}): minecraft:skins/SHA-1 of the
     * url. Without one, or when it cannot be read: the default skin for the profile's id.
     */
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        String url = skinUrl(profile);
        if (url == null) {
            return DefaultPlayerSkin.get(profile.getId());
        }
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "skins/" + sha1Hex(url)));
    }

    private static String skinUrl(GameProfile profile) {
        Collection<Property> textures = profile.getProperties().get("textures");
        if (textures == null || textures.isEmpty()) {
            return null;
        }
        try {
            String json = new String(Base64.getDecoder().decode(textures.iterator().next().value()), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonObject skin = root.getAsJsonObject("textures").getAsJsonObject("SKIN");
            return skin == null || !skin.has("url") ? null : skin.get("url").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
