// Stand-in for Mojang's PoseStack: accepts push, pop, translate and scale calls; nothing is drawn.
package com.mojang.blaze3d.vertex;

/**
 * Every call here does nothing, unlike Mojang's PoseStack, which changes its pose matrices.
 */
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
