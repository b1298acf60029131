/*
 * Keeps every challenge between players in the overworld's world storage, keyed by id, saves and
 * loads them as a list of compounds, and answers queries for pending challenges. A challenge ends
 * either by result or by forfeit after expiry, and both paths go through resolveChallenge. That
 * method marks it inactive, credits the winner in faction storage and, with a title at stake,
 * updates wins, losses, defenses and seat ownership in title storage. init() must run before world
 * storages are built, since getKey() returns null until its listener fires.
 */
package io.github.fentato.manas_ascendance.storage.challenge;

import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.fentato.manas_ascendance.storage.faction.IFaction;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.util.ChallengeData;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Stockage persistant des défis entre joueurs et de leur résolution
 */
public class ChallengeStorage extends Storage implements IChallenge {
    /**
     * Stays null until the REGISTER_WORLD_STORAGE event runs the listener added by init().
     */
    private static StorageKey<ChallengeStorage> key = null;

    // Id -> Défi
    private final Map<Integer, ChallengeData> challenges;

    /**
     * Enregistre le stockage de défis auprès de ManasCore
     */
    public static void init() {
        // The listener is added now but runs later, when ManasCore fires the registration event,
        // so key is set only then.
        StorageEvents.REGISTER_WORLD_STORAGE.register(registry -> {
            // The predicate limits this storage to the overworld, so there is one challenge store
            // per world.
            key = registry.register(ResourceLocation.fromNamespaceAndPath("manas_ascendance", "challenge_storage"),
                    ChallengeStorage.class,
                    (level) -> level instanceof Level overWorld && overWorld.dimension() == Level.OVERWORLD,
                    ChallengeStorage::new);
        });
    }

    /**
     * Constructeur protégé appelé par le système de stockage
     *
     * @param holder Le gestionnaire de stockage parent
     */
    protected ChallengeStorage(StorageHolder holder) {
        super(holder);
        // A ConcurrentHashMap lets save and the queries iterate while entries change elsewhere
        // without a ConcurrentModificationException.
        this.challenges = new ConcurrentHashMap<>();
    }

    /**
     * Sauvegarde chaque défi avec tous ses champs
     */
    @Override
    public void save(CompoundTag tag) {
        // Every challenge is written, finished ones included, in the map's iteration order rather
        // than by id.
        ListTag list = new ListTag();
        challenges.values().forEach(data -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("id", data.getId());
            // putUUID needs non-null values, so every stored challenge must have both a challengee
            // and a challenger.
            entry.putUUID("challengee", data.getChallengee());
            entry.putUUID("challenger", data.getChallenger());
            entry.putLong("createdAt", data.getCreatedAt());
            entry.putLong("expiresAt", data.getExpiresAt());
            entry.putBoolean("accepted", data.isAccepted());
            entry.putBoolean("denied", data.isDenied());
            entry.putBoolean("active", data.isActive());
            // A challenge without a title at stake, or not forfeited, simply has no such field.
            data.getTitle().ifPresent(title -> entry.putInt("title", title.getId()));
            if (data.getForfeited() != null) entry.putUUID("forfeited", data.getForfeited());
            list.add(entry);
        });
        tag.put("challenges", list);
    }

    /**
     * Charge les défis sauvegardés
     */
    @Override
    public void load(CompoundTag tag) {
        // Clearing first makes load replace the in-memory state instead of merging it.
        challenges.clear();
        if (tag.contains("challenges")) {
            // With TAG_COMPOUND, getList returns an empty list when the saved list holds another
            // element type, so the cast to CompoundTag below holds.
            ListTag list = tag.getList("challenges", Tag.TAG_COMPOUND);
            list.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;
                int id = entry.getInt("id");
                // A missing title or forfeited field means no title at stake or no forfeit,
                // mirroring how save omits them.
                ServerTitle title = entry.contains("title") ? ServerTitle.byId(entry.getInt("title")) : null;
                UUID forfeited = entry.contains("forfeited") ? entry.getUUID("forfeited") : null;
                // The saved id becomes the map key, so two entries with the same id leave only the
                // later one.
                challenges.put(id, new ChallengeData(id,
                        entry.getUUID("challengee"),
                        entry.getUUID("challenger"),
                        entry.getLong("createdAt"),
                        entry.getLong("expiresAt"),
                        entry.getBoolean("accepted"),
                        entry.getBoolean("denied"),
                        entry.getBoolean("active"),
                        title,
                        forfeited));
            });
        }
    }

    /**
     * Récupère tous les défis, triés par identifiant
     *
     * @return Une liste non modifiable des défis
     */
    @Override
    public List<ChallengeData> getAllChallenges() {
        // Sorting by id gives a stable order; for example, ids 7, 2 and 5 come back as 2, 5, 7.
        // The list cannot be modified, but its elements are the stored ChallengeData objects, so
        // changing one changes stored state.
        return challenges.values().stream()
                .sorted(Comparator.comparingInt(ChallengeData::getId))
                .toList();
    }

    /**
     * Récupère les défis en attente sans titre en jeu adressés à un joueur
     *
     * @param uuid L'UUID du joueur défié
     * @return La liste des défis correspondants
     */
    @Override
    public List<ChallengeData> getChallengesForChallengee(UUID uuid) {
        return getPendingFor(uuid, false);
    }

    /**
     * Récupère les défis en attente avec un titre en jeu adressés à un joueur
     *
     * @param uuid L'UUID du joueur défié
     * @return La liste des défis correspondants
     */
    @Override
    public List<ChallengeData> getChallengesForTitle(UUID uuid) {
        return getPendingFor(uuid, true);
    }

    /**
     * Les défis en attente adressés à un joueur, avec ou sans titre en jeu
     */
    private List<ChallengeData> getPendingFor(UUID uuid, boolean titled) {
        // Wall-clock milliseconds are compared with expiresAt, so expiry follows real time, not
        // game time.
        long now = System.currentTimeMillis();
        return getAllChallenges().stream()
                .filter(c -> c.getChallengee().equals(uuid) && c.getTitle().isPresent() == titled && isPending(c, now))
                .toList();
    }

    /**
     * Termine le défi actif entre deux joueurs (dans un sens ou dans l'autre) et attribue ses résultats
     *
     * @param server Le serveur
     * @param title  Le titre en jeu, ou null
     * @param winner Le vainqueur
     * @param loser  Le perdant
     */
    @Override
    public void endChallenge(MinecraftServer server, ServerTitle title, UUID winner, UUID loser) {
        ChallengeData active = null;
        // Only active challenges match, in either direction between the two players. If several
        // match, the lowest id is taken, because the list is sorted.
        for (ChallengeData challenge : getAllChallenges()) {
            if (!challenge.isActive()) continue;
            boolean match = (challenge.getChallenger().equals(winner) && challenge.getChallengee().equals(loser))
                    || (challenge.getChallenger().equals(loser) && challenge.getChallengee().equals(winner));
            if (match) {
                active = challenge;
                break;
            }
        }
        // The title passed on comes from the caller, not from the matched challenge.
        resolveChallenge(server, active, title, winner, loser);
    }

    /**
     * Déclare forfait, au nom du joueur défié, pour chaque défi sans réponse dont la date d'expiration est passée ;
     * le challenger en est le vainqueur
     *
     * @param server Le serveur
     * @param uuid   L'UUID du joueur défié
     */
    @Override
    public void processForfeitedChallenges(MinecraftServer server, UUID uuid) {
        long now = System.currentTimeMillis();
        // The loop runs over a sorted copy, so forfeiting and resolving during the loop do not
        // disturb the iteration.
        for (ChallengeData challenge : getAllChallenges()) {
            if (!challenge.getChallengee().equals(uuid)) continue;
            if (challenge.isAccepted() || challenge.isDenied() || challenge.getForfeited() != null) continue;
            // A challenge whose expiry equals now is skipped, consistent with isPending treating
            // it as still pending at that instant.
            if (challenge.getExpiresAt() >= now) continue;
            // The forfeit is recorded before resolving, so the challenge stops being pending and a
            // later call skips it.
            challenge.setForfeited(uuid);
            // The challenger wins, and the title at stake, if any, is taken from the challenge
            // itself.
            resolveChallenge(server, challenge, challenge.getTitle().orElse(null), challenge.getChallenger(), uuid);
        }
    }

    /**
     * Clôt un défi et attribue ses résultats : défi gagné dans la faction du vainqueur, et avec un titre en jeu
     * victoire, défaite, défense ou prise du siège du détenteur vaincu
     *
     * @param server    Le serveur
     * @param challenge Le défi terminé
     * @param title     Le titre en jeu, ou null
     * @param winner    Le vainqueur
     * @param loser     Le perdant
     */
    private void resolveChallenge(MinecraftServer server, ChallengeData challenge, ServerTitle title, UUID winner, UUID loser) {
        // Marking this storage dirty makes sure the cleared active flag, and any forfeit set by
        // the caller, are saved.
        challenge.setActive(false);
        markDirty();

        IFaction factionStorage = ManasAscendanceStorages.getFactionStorage(server.overworld());
        // The winner is credited in faction storage whether or not a title was at stake.
        factionStorage.addChallengeWon(winner);

        ITitle titleStorage = ManasAscendanceStorages.getTitleStorage(server.overworld());
        if (title != null) {
            // Holdings are read before any seat changes hands.
            boolean winnerHeld = titleStorage.getPlayerTitles(winner).contains(title);
            boolean loserHeld = titleStorage.getPlayerTitles(loser).contains(title);

            // Wins and losses in title storage are counted only when a title is at stake, even if
            // neither player holds it.
            titleStorage.addWin(winner);
            titleStorage.addLoss(loser);

            if (winnerHeld) {
                // The holder kept the title.
                titleStorage.addDefense(winner);
            } else if (loserHeld) {
                // The challenger beat the holder and takes the holder's seat.
                int seat = findSeat(titleStorage, title, loser);
                // A seat of 0 means the loser occupies none of the configured seats; the transfer
                // is then skipped, while the win and loss stay recorded.
                if (seat > 0) {
                    // Level 4 is the highest command permission level, used as the source for both
                    // holder changes.
                    CommandSourceStack source = server.createCommandSourceStack().withPermission(4);
                    // The loser is removed before the winner is added, so the seat number is free
                    // when the winner takes it.
                    titleStorage.removeTitleHolder(title, loser, source);
                    titleStorage.addTitleHolder(title, winner, seat, source);
                    // The new holder's assignment date and protection are renewed, so the profiles
                    // sent to clients reflect the new holding.
                    titleStorage.setAssignmentDate(winner, LocalDateTime.now());
                    titleStorage.addProtectionTime(winner, 24);
                }
            }
        }

        // The winner's title after the challenge, if any, counts one more challenge won.
        ServerTitle winnerTitle = titleStorage.getTitle(winner);
        // Read after any transfer, so a challenger who just took a seat credits that title, while
        // a winner with no title credits none.
        if (winnerTitle != null) {
            titleStorage.addTitleChallengeWon(winnerTitle);
        }

        // Both other storages are marked dirty so that the counters and seats changed above are
        // saved.
        titleStorage.markDirty();
        factionStorage.markDirty();
    }

    /**
     * Recherche le siège occupé par un joueur parmi les sièges configurés d'un titre
     *
     * @return Le numéro du siège, ou 0 si le joueur n'en occupe aucun
     */
    private static int findSeat(ITitle titleStorage, ServerTitle title, UUID uuid) {
        // Scans seats 1 to getMaxSeats; a player in seat 2 of a three-seat title gives 2, and a
        // player in no seat gives 0.
        for (int seat = 1; seat <= titleStorage.getMaxSeats(title); seat++) {
            if (uuid.equals(titleStorage.getOwner(title, seat))) return seat;
        }
        return 0;
    }

    /**
     * Un défi est en attente tant qu'il n'est ni accepté, ni refusé, ni perdu par forfait, ni expiré
     */
    private static boolean isPending(ChallengeData challenge, long now) {
        // All four conditions must hold. The expiry test is inclusive, so a challenge is still
        // pending at its exact expiry millisecond.
        return !challenge.isAccepted()
                && !challenge.isDenied()
                && challenge.getForfeited() == null
                && now <= challenge.getExpiresAt();
    }

    /**
     * Accesseur statique pour la clé du stockage
     */
    public static StorageKey<ChallengeStorage> getKey() {
        // Null until the registration event has fired.
        return key;
    }
}
