// Stand-in for Mojang's RenderSystem: accepts blend and shader-colour calls; nothing is drawn.
package com.mojang.blaze3d.systems;

/**
 * Every method here does nothing, unlike Mojang's RenderSystem, which changes the blend and
 * shader-colour state.
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
