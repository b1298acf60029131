// Stand-in for FTB Teams' Team: a team with its owner.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public record Team(UUID getOwner) {
}
