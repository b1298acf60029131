// Stand-in for Tensura's IExistence: a player's alignment and true Demon Lord / true Hero status.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.tensura.storage.Alignment;

public interface IExistence {
    Alignment getAlignment();

    void setAlignment(Alignment alignment);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean trueDemonLord);

    boolean isTrueHero();

    void setTrueHero(boolean trueHero);
}
