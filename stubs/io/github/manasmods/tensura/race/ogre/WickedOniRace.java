// Stand-in for Tensura's WickedOniRace.
package io.github.manasmods.tensura.race.ogre;

import io.github.manasmods.tensura.race.TensuraRace;

public class WickedOniRace extends TensuraRace {
}
