// Stand-in for Tensura's OrcLordRace.
package io.github.manasmods.tensura.race.orc;

import io.github.manasmods.tensura.race.TensuraRace;

public class OrcLordRace extends TensuraRace {
}
