// Stand-in for Architectury's Env: which side a packet is handled on.
package dev.architectury.utils;

public enum Env {
    CLIENT, SERVER
}
