package io.github.fentato.manas_ascendance.storage;

import io.github.fentato.manas_ascendance.storage.challenge.ChallengeStorage;
import io.github.fentato.manas_ascendance.storage.challenge.IChallenge;
import io.github.fentato.manas_ascendance.storage.faction.FactionStorage;
import io.github.fentato.manas_ascendance.storage.faction.IFaction;
import io.github.fentato.manas_ascendance.storage.meeting.IMeeting;
import io.github.fentato.manas_ascendance.storage.meeting.MeetingStorage;
import io.github.fentato.manas_ascendance.storage.titleStorage.ITitle;
import io.github.fentato.manas_ascendance.storage.titleStorage.TitleStorage;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Gestionnaire des différents Storages lié à la mise en place des stockages et à la récupération de ceux-ci
 */
public class ManasAscendanceStorages {

    /**
     * Initialisateur des stockages
     */
    public static void init(){
        // Each init only registers a listener on the world-storage registration event, so every
        // getKey() returns null until that event has fired.
        TitleStorage.init();
        FactionStorage.init();
        ChallengeStorage.init();
        MeetingStorage.init();
    }

    /**
     * Méthode permettant de récupérer le stockage lié aux titres de l'overworld
     * @param level L'overworld
     * @return Le title Storage de l'overworld
     */
    public static ITitle getTitleStorage(@NotNull Level level){
        // Fails fast with a NullPointerException before any storage lookup, as the @NotNull
        // contract demands.
        if(level==null)throw new NullPointerException("level is marked non-null but is null");
        // The registration predicate attaches this storage only to the overworld dimension, so
        // callers should pass server.overworld() rather than the player's current level.
        return level.manasCore$getStorage(TitleStorage.getKey());
    }
    /**
     * Méthode permettant de récupérer le stockage lié aux factions de l'overworld
     * @param level L'overworld
     * @return Le faction Storage de l'overworld
     */
    public static IFaction getFactionStorage(@NotNull Level level){
        if(level==null)throw new NullPointerException("level is marked non-null but is null");
        return level.manasCore$getStorage(FactionStorage.getKey());
    }
    /**
     * Méthode permettant de récupérer le stockage lié aux défis de l'overworld
     * @param level L'overworld
     * @return Le challenge Storage de l'overworld
     */
    public static IChallenge getChallenges(@NotNull Level level){
        if(level==null)throw new NullPointerException("level is marked non-null but is null");
        return level.manasCore$getStorage(ChallengeStorage.getKey());
    }

    /**
     * Méthode permettant de récupérer le stockage lié aux meetings de l'overworld
     * @param level L'overworld
     * @return Le meeting Storage de l'overworld
     */
    public static IMeeting getMeetings(@NotNull Level level){
        if(level==null)throw new NullPointerException("level is marked non-null but is null");
        return level.manasCore$getStorage(MeetingStorage.getKey());
    }
}
