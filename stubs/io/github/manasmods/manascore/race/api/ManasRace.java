// Stand-in for ManasCore's ManasRace: the base type of every race.
package io.github.manasmods.manascore.race.api;

public class ManasRace {
}
