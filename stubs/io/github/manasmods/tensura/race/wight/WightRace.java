// Stand-in for Tensura's WightRace.
package io.github.manasmods.tensura.race.wight;

import io.github.manasmods.tensura.race.TensuraRace;

public class WightRace extends TensuraRace {
}
