// Stand-in for ManasCore's ConfigRegistry: reads config/<getFileName()>.json with Gson when it is
// there, else writes the defaults, and hands the config to whoever asks for its class.
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.config.api.ManasConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigRegistry {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<Class<?>, ManasConfig> CONFIGS = new ConcurrentHashMap<>();

    public static <T extends ManasConfig> T registerConfig(T config) {
        Path file = Platform.getConfigFolder().resolve(config.getFileName() + ".json");
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    @SuppressWarnings("unchecked")
                    T read = (T) GSON.fromJson(reader, config.getClass());
                    if (read != null) config = read;
                }
            } else {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    GSON.toJson(config, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CONFIGS.put(config.getClass(), config);
        return config;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ManasConfig> T getConfig(Class<T> type) {
        return (T) CONFIGS.get(type);
    }
}
