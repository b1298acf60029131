// Stand-in for Tensura's TensuraRace: the base type of Tensura's races.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;

public class TensuraRace extends ManasRace {
}
