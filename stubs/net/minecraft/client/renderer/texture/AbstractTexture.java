// Stand-in for Minecraft's AbstractTexture: a texture whose filter flags are remembered.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private boolean blur;
    private boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isMipmap() {
        return mipmap;
    }
}
