// Stand-in for the game's Window (host stub): the frame size in pixels and the fixed gui scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int GUI_SCALE = 2;

    private int width;
    private int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public double getGuiScale() {
        return GUI_SCALE;
    }

    // Frame size in pixels.
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Gui units: pixels divided by the gui scale, rounded up (854x480 gives 427x240).
    public int getGuiScaledWidth() {
        return (width + GUI_SCALE - 1) / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return (height + GUI_SCALE - 1) / GUI_SCALE;
    }

    // Called by the stand-in window when its frame changes size.
    public void resize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }
}
