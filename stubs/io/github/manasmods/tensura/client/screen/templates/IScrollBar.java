// Stand-in for Tensura's IScrollBar: a vertical scroll bar whose click, drag and wheel move a list's offset and start index.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface IScrollBar {
    int getScrollBarX();

    int getScrollBarY();

    /** Height of the track the handle moves in. */
    int getScrollBarTotalSpace();

    int getScrollBarListSize();

    /** Rows shown at once. */
    int getScrollBarRenderCount();

    float getScrollOffset();

    boolean isScrolling();

    void setListStartIndex(int index);

    void setScrolling(boolean scrolling);

    void setScrollOffset(float offset);

    ResourceLocation getScrollBarTexture();

    int getScrollBarTextureWidth();

    int getScrollBarTextureHeight();

    /** Width of the handle and the track. */
    default int getScrollBarWidth() {
        return 6;
    }

    /** Height of the handle. */
    default int getScrollBarHeight() {
        return 15;
    }

    /**
     * A click inside the track [x, x + width) x [y, y + totalSpace) starts scrolling and moves the handle's
     * centre to the click; a click elsewhere ends scrolling and returns false.
     */
    default boolean clickedScrollBar(double mouseX, double mouseY) {
        int x = getScrollBarX();
        int y = getScrollBarY();
        if (mouseX < x || mouseX >= x + getScrollBarWidth() || mouseY < y || mouseY >= y + getScrollBarTotalSpace()) {
            setScrolling(false);
            return false;
        }
        setScrolling(true);
        moveScrollBarTo(this, mouseY);
        return true;
    }

    /** While scrolling, the handle's centre follows the mouse. */
    default boolean draggedScrollBar(double mouseY) {
        if (!isScrolling()) {
            return false;
        }
        moveScrollBarTo(this, mouseY);
        return true;
    }

    /** When the list is longer than the rows shown: offset -= scrollY, clamped. */
    default boolean scrolledScrollBar(double scrollY) {
        if (getScrollBarListSize() <= getScrollBarRenderCount()) {
            return false;
        }
        applyScrollOffset(this, (float) (getScrollOffset() - scrollY));
        return true;
    }

    /** Blits the handle at a height proportional to the offset (u = 0 scrollable, u = width otherwise). */
    default void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        int max = maxScrollOffset(this);
        int travel = Math.max(0, getScrollBarTotalSpace() - getScrollBarHeight());
        int handleY = getScrollBarY() + (max > 0 ? Math.round(travel * Math.min(1F, getScrollOffset() / max)) : 0);
        float u = max > 0 ? 0 : getScrollBarWidth();
        graphics.blit(getScrollBarTexture(), getScrollBarX(), handleY, u, 0, getScrollBarWidth(), getScrollBarHeight(),
                getScrollBarTextureWidth(), getScrollBarTextureHeight());
    }

    private static int maxScrollOffset(IScrollBar bar) {
        return Math.max(0, bar.getScrollBarListSize() - bar.getScrollBarRenderCount());
    }

    private static void moveScrollBarTo(IScrollBar bar, double mouseY) {
        int travel = bar.getScrollBarTotalSpace() - bar.getScrollBarHeight();
        double handleTop = mouseY - bar.getScrollBarY() - bar.getScrollBarHeight() / 2.0;
        double fraction = travel <= 0 ? 0 : handleTop / travel;
        applyScrollOffset(bar, (float) (fraction * maxScrollOffset(bar)));
    }

    private static void applyScrollOffset(IScrollBar bar, float offset) {
        float clamped = Math.max(0F, Math.min(offset, maxScrollOffset(bar)));
        bar.setListStartIndex((int) clamped);
        bar.setScrollOffset(clamped);
    }
}
