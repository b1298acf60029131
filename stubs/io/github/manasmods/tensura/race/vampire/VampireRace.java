// Stand-in for Tensura's VampireRace.
package io.github.manasmods.tensura.race.vampire;

import io.github.manasmods.tensura.race.TensuraRace;

public class VampireRace extends TensuraRace {
}
