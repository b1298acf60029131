package io.github.fentato.manas_ascendance.storage.meeting;

import io.github.fentato.manas_ascendance.util.MeetingData;
import io.github.fentato.manas_ascendance.util.ServerTitle;
import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.manascore.storage.api.StorageEvents;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.manascore.storage.api.StorageKey;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * Stockage persistant pour la gestion des réunions, le suivi des votes et les états actifs de chaque titre
 */
public class MeetingStorage extends Storage implements IMeeting {
    /**
     * Stays null until the REGISTER_WORLD_STORAGE event runs the listener added by init().
     */
    private static StorageKey<MeetingStorage> key = null;

    // Compteur unique global de réunion
    private int id;

    // Gère les votes pour lancer une réunion
    private final Map<ServerTitle, Set<UUID>> startingVotes;

    // Liste des titres en cours de réunion active
    private final Set<ServerTitle> activeMeetings;

    // Titre -> (Id -> Meeting)
    private final Map<ServerTitle, Map<Integer, MeetingData>> meetingMap;

    /**
     * Enregistre le stockage de réunion auprès de ManasCore
     */
    public static void init() {
        StorageEvents.REGISTER_WORLD_STORAGE.register(registry -> {
            key = registry.register(ResourceLocation.fromNamespaceAndPath("manas_ascendance", "meeting_storage"),
                    MeetingStorage.class,
                    (level) -> level instanceof Level overWorld && overWorld.dimension() == Level.OVERWORLD,
                    MeetingStorage::new
            );
        });
    }

    /**
     * Constructeur protégé appelé par le système de stockage
     *
     * @param holder Le gestionnaire de stockage parent
     */
    protected MeetingStorage(StorageHolder holder) {
        super(holder);
        this.meetingMap = new ConcurrentHashMap<>();
        this.id = 0;
        this.startingVotes = new ConcurrentHashMap<>();
        // A concurrent key set, so titles can be added or removed while save iterates over it.
        this.activeMeetings = ConcurrentHashMap.newKeySet();
    }

    /**
     * Sauvegarde l'ensemble des données de réunion en formant des listes NBT
     */
    @Override
    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        meetingMap.forEach((title, meetings) -> {
            meetings.forEach((id, data) -> {
                CompoundTag entry = new CompoundTag();
                // The stored id comes from the MeetingData itself, not from the inner map key; the
                // two are set equal on creation and on load.
                entry.putInt("id", data.getId());
                entry.putInt("title", title.getId());
                entry.putUUID("creator", data.getCreator());
                entry.putLong("createdAt", data.getCreatedAt());
                entry.putBoolean("accepted", data.isAccepted());
                entry.putString("titleMeeting", data.getTitleMeeting());
                entry.putString("descriptionMeeting", data.getDescriptionMeeting());
                entry.putInt("numberVote", data.getNumberVote());
                entry.putInt("numberAgainst", data.getNumberAgainst());
                list.add(entry);
            });
        });
        tag.put("meetings", list);

        ListTag voteList = new ListTag();
        // One entry per (title, voter) pair; titles with an empty vote set write nothing.
        startingVotes.forEach((title, set) -> {
            for (UUID uuid : set) {
                CompoundTag voteEntry = new CompoundTag();
                voteEntry.putInt("title", title.getId());
                voteEntry.putUUID("uuid", uuid);
                voteList.add(voteEntry);
            }
        });
        ListTag activeMeetingList = new ListTag();

        for (ServerTitle title : activeMeetings) {
            CompoundTag activeEntry = new CompoundTag();
            activeEntry.putInt("title", title.getId());
            activeMeetingList.add(activeEntry);
        }
        tag.put("activeMeetings", activeMeetingList);

        tag.put("startingVotes", voteList);
    }

    /**
     * Charge les données de réunion en interprétant les listes NBT et les différents sets de suivi
     */
    @Override
    public void load(CompoundTag tag) {
        meetingMap.clear();
        // The counter is rebuilt from the highest saved id, e.g. saved ids 2 and 7 give 7, so the
        // next meeting is 8. Ids of meetings dropped before saving are not remembered.
        id = 0;
        if (tag.contains("meetings")) {
            ListTag list = tag.getList("meetings", Tag.TAG_COMPOUND);
            list.forEach(e -> {
                CompoundTag entry = (CompoundTag) e;

                ServerTitle title = ServerTitle.byId(entry.getInt("title"));
                int entryId = entry.getInt("id");
                UUID creator = entry.getUUID("creator");
                long createdAt = entry.getLong("createdAt");
                boolean accepted = entry.getBoolean("accepted");
                String titleMeeting = entry.getString("titleMeeting");
                String descriptionMeeting = entry.getString("descriptionMeeting");
                int numberVote = entry.getInt("numberVote");
                int numberAgainst = entry.getInt("numberAgainst");
                meetingMap.computeIfAbsent(title, f -> new ConcurrentHashMap<>())
                        .put(entryId, new MeetingData(entryId, creator, createdAt, titleMeeting, descriptionMeeting, accepted, title, numberVote, numberAgainst));
                if (entryId > id) id = entryId;
            });
        }
        startingVotes.clear();
        if (tag.contains("startingVotes")) {
            ListTag voteList = tag.getList("startingVotes", Tag.TAG_COMPOUND);
            for (int i = 0; i < voteList.size(); i++) {
                CompoundTag t = voteList.getCompound(i);
                ServerTitle title = ServerTitle.byId(t.getInt("title"));
                UUID uuid = t.getUUID("uuid");
                // getVoteSet creates the set on demand, so duplicate saved entries collapse into
                // one vote.
                getVoteSet(title).add(uuid);
            }
        }
        activeMeetings.clear();
        if (tag.contains("activeMeetings")) {
            ListTag activeMeetingList = tag.getList("activeMeetings", Tag.TAG_COMPOUND);
            for (int i = 0; i < activeMeetingList.size(); i++) {
                CompoundTag t = activeMeetingList.getCompound(i);
                activeMeetings.add(ServerTitle.byId(t.getInt("title")));
            }
        }
    }

    /**
     * Récupère la liste chronologique des réunions d'un titre spécifique
     *
     * @param title Le titre concerné
     * @return Une liste d'entrées de réunion triées par date de création
     */
    @Override
    public List<MeetingData.MeetingEntry> getMeetings(ServerTitle title) {
        // Titles with no meetings yield an empty list. Sorting is by creation time only, so the
        // order of meetings with equal timestamps is not fixed, and toList returns an unmodifiable
        // list.
        return meetingMap.getOrDefault(title, Map.of())
                .entrySet()
                .stream()
                .map(e -> new MeetingData.MeetingEntry(title, e.getValue().getCreator(), e.getValue()))
                .sorted(Comparator.comparingLong(m -> m.data.getCreatedAt()))
                .toList();
    }

    /**
     * Ajoute une nouvelle réunion proposée à la liste des attentes
     *
     * @param title              Le titre pour lequel la réunion est proposée
     * @param creator            L'UUID du créateur
     * @param titleMeeting       Le sujet de la réunion
     * @param descriptionMeeting La description de la réunion
     */
    @Override
    public void addMeeting(ServerTitle title, UUID creator, String titleMeeting, String descriptionMeeting) {
        long now = System.currentTimeMillis();
        // Pre-increment, so the first meeting after a fresh start gets id 1.
        int newId = ++id;
        meetingMap
                .computeIfAbsent(title, f -> new ConcurrentHashMap<>())
                .put(newId, new MeetingData(newId,creator,now, titleMeeting, descriptionMeeting,false,title,0,0));
        markDirty();
    }

    /**
     * Vide le compteur de votes pour le lancement d'une réunion
     *
     * @param title Le titre de la réunion
     */
    @Override
    public void resetStartingVotes(ServerTitle title) {
        // The next vote or count recreates an empty set for this title.
        startingVotes.remove(title);
        markDirty();
    }

    /**
     * Récupère le nombre actuel de joueurs ayant voté pour commencer la réunion
     *
     * @param title Le titre concerné
     * @return Le nombre de votes positifs
     */
    @Override
    public int getStartingVoteCount(ServerTitle title) {
        // Even a read creates an empty vote set for the title as a side effect.
        return getVoteSet(title).size();
    }

    /**
     * Helper pour récupérer ou créer l'ensemble concurrent des votes pour un titre
     *
     * @param title Le titre cible
     * @return Un Set concurrent d'UUIDs de joueurs
     */
    private Set<UUID> getVoteSet(ServerTitle title) {
        return startingVotes.computeIfAbsent(title, t -> ConcurrentHashMap.newKeySet());
    }

    /**
     * Enregistre la volonté de commencer une réunion d'un joueur spécifique
     *
     * @param title  Le titre cible
     * @param player L'UUID du joueur votant
     * @return Vrai si le vote a été pris en compte car non présent, faux sinon
     */
    @Override
    public boolean addStartingVote(ServerTitle title, UUID player) {
        // Set.add returns false for a repeat voter, so each player counts once per title.
        markDirty();
        return getVoteSet(title).add(player);
    }

    /**
     * Vérifie si un joueur a déjà comptabilisé son vote pour la prochaine réunion
     *
     * @param title  Le titre cible
     * @param player L'UUID du joueur
     * @return Vrai si le joueur a déjà voté, faux sinon
     */
    @Override
    public boolean hasPlayerVoted(ServerTitle title, UUID player) {
        return getVoteSet(title).contains(player);
    }

    /**
     * Détermine si le nombre minimum de votes requis est atteint pour commencer
     *
     * @param title Le titre cible
     * @return Vrai si >= 3, faux sinon
     */
    @Override
    public boolean canMeetingStart(ServerTitle title) {
        // Needs at least 3 distinct voters for this title.
        return getStartingVoteCount(title) >= 3;
    }

    /**
     * Supprime les réunions non acceptées d'un titre
     *
     * @param title Le titre cible
     */
    @Override
    public void clearMeeting(ServerTitle title) {
        Map<Integer, MeetingData> meetings = meetingMap.get(title);
        if (meetings != null) {
            // Accepted meetings survive; only pending or refused proposals are dropped.
            meetings.entrySet().removeIf(entry -> !entry.getValue().isAccepted());
        }
    }

    /**
     * Clôture la réunion, supprime les réunions non acceptées et exécute la commande de fin in-game
     *
     * @param title  Le titre cible
     * @param server L'instance du serveur
     */
    @Override
    public void endMeeting(ServerTitle title, MinecraftServer server) {
        // The title is marked inactive and its proposals are pruned before the end command runs.
        setMeetingActive(title, false);
        clearMeeting(title);
        // Permission level 4 is the highest operator level, so the title's end command runs
        // whatever it needs; suppressed output keeps its feedback out of chat and the log.
        CommandSourceStack source = server.createCommandSourceStack().withPermission(4).withSuppressedOutput();
        server.getCommands().performPrefixedCommand(source, title.getCommandMeetingEnd());
    }

    /**
     * Recherche une réunion par son identifiant unique et son titre associé
     *
     * @param title Le titre où chercher
     * @param id    L'ID de la réunion
     * @return L'objet MeetingData correspondant ou null
     */
    @Override
    public MeetingData getMeetingById(ServerTitle title, int id) {
        // Returns null when the title has no meeting with this id.
        return meetingMap.getOrDefault(title, Map.of()).get(id);
    }

    /**
     * Active ou désactive le statut "en cours" d'une réunion
     *
     * @param title  Le titre concerné
     * @param active L'état souhaité
     */
    @Override
    public void setMeetingActive(ServerTitle title, boolean active) {
        if (active) {
            activeMeetings.add(title);
        } else {
            activeMeetings.remove(title);
        }
        // Marked dirty even when the state did not change, e.g. removing a title that was not
        // active.
        markDirty();
    }

    /**
     * Indique si une réunion est actuellement en cours pour un titre donné
     *
     * @param title Le titre à vérifier
     * @return Vrai si la réunion est active, faux sinon
     */
    @Override
    public boolean isMeetingActive(ServerTitle title) {
        return activeMeetings.contains(title);
    }

    /**
     * Accesseur statique pour la clé du stockage
     */
    public static StorageKey<MeetingStorage> getKey() {
        return key;
    }
}
