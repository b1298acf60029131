/*
 * Registers everything both sides share: the config, the world storages, the three gameplay
 * handlers, the four client-to-server receivers and the two server-to-client payload types. It
 * must run before the server starts, since the storages hook into world storage registration and a
 * packet type must be known before any packet of it arrives. ManasAscendanceClient then attaches
 * client handlers to the same two server-to-client types.
 */
package io.github.fentato.manas_ascendance;

import dev.architectury.networking.NetworkManager;

import io.github.fentato.manas_ascendance.config.ManasAscendanceConfig;
import io.github.fentato.manas_ascendance.handler.ChallengeHandler;
import io.github.fentato.manas_ascendance.handler.FactionHandler;
import io.github.fentato.manas_ascendance.handler.TitleHandler;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCall;
import io.github.fentato.manas_ascendance.network.c2s.RequestMeetingCreationPacket;
import io.github.fentato.manas_ascendance.network.c2s.RequestPlayerProfilePacket;
import io.github.fentato.manas_ascendance.network.c2s.RequestVoteMeetingPacket;
import io.github.fentato.manas_ascendance.network.s2c.SyncDataPacket;
import io.github.fentato.manas_ascendance.network.s2c.SyncPlayerProfilePacket;
import io.github.fentato.manas_ascendance.storage.ManasAscendanceStorages;
import io.github.manasmods.manascore.config.ConfigRegistry;

/**
 * Common start of the mod, on both the client and the server.
 */
public class ManasAscendance {
    public static void init() {
        ConfigRegistry.registerConfig(new ManasAscendanceConfig());
        // Storages are set up before the handlers, so the handlers can reach faction, title,
        // challenge and meeting storage once worlds load.
        ManasAscendanceStorages.init();
        FactionHandler.init();
        TitleHandler.init();
        ChallengeHandler.init();

        // Each receiver pairs a payload type with its codec and handler; the server decodes and
        // dispatches only the request types registered here.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RequestMeetingCall.TYPE, RequestMeetingCall.STREAM_CODEC, RequestMeetingCall::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RequestMeetingCreationPacket.TYPE, RequestMeetingCreationPacket.STREAM_CODEC, RequestMeetingCreationPacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RequestPlayerProfilePacket.TYPE, RequestPlayerProfilePacket.STREAM_CODEC, RequestPlayerProfilePacket::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RequestVoteMeetingPacket.TYPE, RequestVoteMeetingPacket.STREAM_CODEC, RequestVoteMeetingPacket::handle);
        // Here the server-to-client types are registered for encoding only; their handlers are
        // attached on the client side.
        NetworkManager.registerS2CPayloadType(SyncDataPacket.TYPE, SyncDataPacket.STREAM_CODEC);
        NetworkManager.registerS2CPayloadType(SyncPlayerProfilePacket.TYPE, SyncPlayerProfilePacket.STREAM_CODEC);
    }
}
