/*
 * Turns the vanilla advancements screen into a picker. A click of any button is mapped to the
 * widget under the cursor in the selected tab. If that widget's advancement has a display, the
 * holder and whether its progress is done go to the callback, and the screen switches back to
 * returnTo. Any other click falls through to the inherited handling. The selected tab, its scroll
 * offsets and widget map, and each widget's node and progress are all read through one reflective
 * helper that yields null on failure, so each lookup falls back to null, zero, false or an empty
 * map.
 */
package com.allevex.memoryjournal.client.screen;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.multiplayer.ClientAdvancements;

/**
 * The vanilla advancements screen reused as a picker. Clicking an advancement that has a display
 * hands it and its completion state to the callback and returns to the previous screen.
 *
 * <p>The selected tab and the widgets' internals are not public, so they are read by name via
 * reflection.</p>
 */
public class AchievementPickerScreen extends AdvancementsScreen {
    private final Screen returnTo;
    /**
     * Receives the picked holder and true only when the widget's progress reports done.
     */
    private final BiConsumer<AdvancementHolder, Boolean> onPick;

    public AchievementPickerScreen(ClientAdvancements advancements, Screen returnTo,
                                   BiConsumer<AdvancementHolder, Boolean> onPick) {
        super(advancements, returnTo);
        this.returnTo = returnTo;
        this.onPick = onPick;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        AdvancementWidget widget = pickWidget((int) mouseX, (int) mouseY);
        if (widget != null) {
            AdvancementHolder holder = advancementOf(widget);
            // Advancements without a display are never offered; such clicks reach the inherited
            // handler instead.
            if (holder != null && holder.value().display().isPresent()) {
                // The callback runs before the screen is switched back to returnTo.
                onPick.accept(holder, isDone(widget));
                minecraft.setScreen(returnTo);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Finds the advancement widget under the cursor in the selected tab. */
    private AdvancementWidget pickWidget(int mouseX, int mouseY) {
        AdvancementTab tab = selectedTab();
        if (tab == null) {
            return null;
        }
        // The click is made relative to a 252 by 140 frame centered on screen, then to an inner
        // area offset 9 right and 18 down. With width 452 and mouseX 120, offsetX is 100 and lx is
        // 11.
        int offsetX = (width - 252) / 2;
        int offsetY = (height - 140) / 2;
        int lx = mouseX - offsetX - 9;
        int ly = mouseY - offsetY - 18;
        // Points on or beyond the 234 by 113 inner bounds, edges included, return null without
        // testing any widget.
        if (lx <= 0 || lx >= 234 || ly <= 0 || ly >= 113) {
            return null;
        }
        // Scroll offsets are floored to whole pixels and passed with the local point to each
        // widget's own hit test; the first match in map iteration order wins.
        int scrollX = (int) Math.floor(scrollX(tab));
        int scrollY = (int) Math.floor(scrollY(tab));
        for (AdvancementWidget widget : widgets(tab).values()) {
            if (widget.isMouseOver(scrollX, scrollY, lx, ly)) {
                return widget;
            }
        }
        return null;
    }

    private AdvancementTab selectedTab() {
        return (AdvancementTab) readField(AdvancementsScreen.class, "selectedTab", this);
    }

    private static double scrollX(AdvancementTab tab) {
        Double v = (Double) readField(AdvancementTab.class, "scrollX", tab);
        return v == null ? 0.0 : v;
    }

    private static double scrollY(AdvancementTab tab) {
        Double v = (Double) readField(AdvancementTab.class, "scrollY", tab);
        return v == null ? 0.0 : v;
    }

    private static Map<AdvancementHolder, AdvancementWidget> widgets(AdvancementTab tab) {
        Map<AdvancementHolder, AdvancementWidget> map =
                (Map<AdvancementHolder, AdvancementWidget>) readField(AdvancementTab.class, "widgets", tab);
        return map == null ? Map.of() : map;
    }

    private static AdvancementHolder advancementOf(AdvancementWidget widget) {
        AdvancementNode node = (AdvancementNode) readField(AdvancementWidget.class, "advancementNode", widget);
        return node == null ? null : node.holder();
    }

    private static boolean isDone(AdvancementWidget widget) {
        AdvancementProgress progress = (AdvancementProgress) readField(AdvancementWidget.class, "progress", widget);
        return progress != null && progress.isDone();
    }

    /**
     * Looks the field up on the given declaring class rather than the instance's runtime class.
     * Any exception thrown while finding or reading the field, such as a missing name, gives null,
     * which callers turn into their defaults.
     */
    private static <T> T readField(Class<?> owner, String name, Object instance) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(instance);
        } catch (Exception ignored) {
            return null;
        }
    }
}
