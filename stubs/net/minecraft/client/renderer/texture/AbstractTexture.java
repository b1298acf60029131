// Stand-in for Minecraft's AbstractTexture: a texture that accepts filter calls; nothing is drawn.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public void setFilter(boolean blur, boolean mipmap) {
    }
}
