// Stand-in for ManasCore's ManasSubConfig: a group of settings inside a config file.
package io.github.manasmods.manascore.config.api;

public abstract class ManasSubConfig {
}
