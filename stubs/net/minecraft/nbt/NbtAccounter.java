// Stand-in for Minecraft's NbtAccounter: the read size quota; this host applies none.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
