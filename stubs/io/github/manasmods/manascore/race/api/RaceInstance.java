// Stand-in for ManasCore's RaceInstance: an entity's race.
package io.github.manasmods.manascore.race.api;

public record RaceInstance(ManasRace getRace) {
}
