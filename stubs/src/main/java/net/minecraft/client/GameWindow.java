// Stand-in for the game's window (host stub): a Swing frame that draws the client at gui scale 2 and feeds it input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class GameWindow {
    private static GameWindow current;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final JFrame frame = new JFrame("Minecraft 1.21.1 (stand-in)");
    private final JPanel panel;
    // Mouse in gui units; the button held for drags (-1: none).
    private double mouseX;
    private double mouseY;
    private int dragButton = -1;
    // The key press that opened the chat must not type its letter into it.
    private boolean swallowChar;
    private long ticks;
    private Component overlay;
    private long overlayUntil;
    // How many of the player's chat lines (LocalPlayer.messages) the hud has taken.
    private int playerMessagesShown;
    private final List<ChatLine> chat = new ArrayList<>();

    private record ChatLine(String text, long tick) {
    }

    private GameWindow() {
        panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                g.drawImage(renderFrame(), 0, 0, null);
            }
        };
        Window window = minecraft.getWindow();
        // 427x360 gui units, so the mod's tallest screen (the 340-unit font picker) fits.
        window.resize(854, 720);
        panel.setPreferredSize(new Dimension(window.getWidth(), window.getHeight()));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        Input input = new Input();
        panel.addMouseListener(input);
        panel.addMouseMotionListener(input);
        panel.addMouseWheelListener(input);
        panel.addKeyListener(new Keys());
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                minecraft.getWindow().resize(panel.getWidth(), panel.getHeight());
                minecraft.resizeDisplay();
            }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        panel.requestFocusInWindow();
        // 20 ticks a second; each tick also repaints.
        new Timer(50, e -> {
            tick();
            panel.repaint();
        }).start();
    }

    // Opens the window once (on the Swing thread) and returns it.
    public static GameWindow open() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (current == null) {
                current = new GameWindow();
            }
            return current;
        }
        try {
            SwingUtilities.invokeAndWait(GameWindow::open);
        } catch (Exception e) {
            throw new IllegalStateException("Could not open the window", e);
        }
        return current;
    }

    private MinecraftServer server() {
        LocalPlayer player = minecraft.player;
        return player == null || player.server() == null ? null : player.server().level().getServer();
    }

    // Client work (queued tasks, the screen), then the server's queued work.
    private void tick() {
        ticks++;
        minecraft.tick();
        MinecraftServer server = server();
        if (server != null) {
            // In the game the integrated server ticks on its own thread; here it runs on the Swing
            // thread right after the client tick, so the two sides never run at once.
            server.tick();
        }
        LocalPlayer player = minecraft.player;
        // Only a new Component object restarts the 60-tick display; the game restarts its timer
        // whenever an overlay message is set, even the same one again.
        if (player != null && player.overlayMessage != null && player.overlayMessage != overlay) {
            overlay = player.overlayMessage;
            overlayUntil = ticks + 60;
        }
        while (player != null && playerMessagesShown < player.messages.size()) {
            addChat(player.messages.get(playerMessagesShown++).getString());
        }
    }

    private void addChat(String text) {
        chat.add(new ChatLine(text, ticks));
        if (chat.size() > 100) {
            chat.remove(0);
        }
    }

    // One frame: a plain world, the hud (hotbar, overlay, chat), then the open screen.
    public BufferedImage renderFrame() {
        Window window = minecraft.getWindow();
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        GuiGraphics graphics = new GuiGraphics(image, window.getGuiScale());
        int w = window.getGuiScaledWidth();
        int h = window.getGuiScaledHeight();
        graphics.fill(0, 0, w, h * 2 / 3, 0xFF7EA6E0);
        graphics.fill(0, h * 2 / 3, w, h, 0xFF5B8A3A);
        renderHud(graphics, w, h);
        if (minecraft.screen != null) {
            // partialTick is always 0 here, where the game passes the fraction of a tick gone
            // since the last one.
            minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, 0f);
        }
        return image;
    }

    private void renderHud(GuiGraphics graphics, int w, int h) {
        LocalPlayer player = minecraft.player;
        if (player != null) {
            Inventory inventory = player.getInventory();
            int left = w / 2 - 91;
            int top = h - 22;
            graphics.fill(left, top, left + 182, top + 22, 0xFF000000);
            for (int slot = 0; slot < 9; slot++) {
                int x = left + 1 + slot * 20;
                graphics.fill(x + 1, top + 1, x + 19, top + 21, 0xFF8B8B8B);
                graphics.renderItem(inventory.getItem(slot), x + 2, top + 3);
                graphics.renderItemDecorations(minecraft.font, inventory.getItem(slot), x + 2, top + 3);
            }
            int sx = left + 1 + inventory.selected * 20;
            graphics.fill(sx - 1, top - 1, sx + 21, top + 1, 0xFFFFFFFF);
            graphics.fill(sx - 1, top + 21, sx + 21, top + 23, 0xFFFFFFFF);
            graphics.fill(sx - 1, top + 1, sx + 1, top + 21, 0xFFFFFFFF);
            graphics.fill(sx + 19, top + 1, sx + 21, top + 21, 0xFFFFFFFF);
            if (overlay != null && ticks < overlayUntil) {
                graphics.drawCenteredString(minecraft.font, overlay, w / 2, h - 40, 0xFFFFFFFF);
            }
        }
        // Chat: the last 10 lines; without the chat line open only those younger than 10 seconds.
        boolean chatOpen = minecraft.screen instanceof ChatScreen;
        int y = h - (chatOpen ? 24 : 52);
        for (int i = chat.size() - 1, shown = 0; i >= 0 && shown < 10; i--, shown++) {
            ChatLine line = chat.get(i);
            if (!chatOpen && ticks - line.tick() > 200) {
                break;
            }
            graphics.fill(2, y - 1, 322, y + 8, 0x80000000);
            graphics.drawString(minecraft.font, minecraft.font.plainSubstrByWidth(line.text(), 316), 4, y, 0xFFFFFFFF);
            y -= 9;
        }
    }

    // Right click with no screen: the held item is used on the client, then on the server, as the game does.
    private void useItem() {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        // Only the main hand is tried here; the game goes on to try the off hand as well.
        use(player.getItemInHand(InteractionHand.MAIN_HAND), player.level(), player);
        ServerPlayer serverPlayer = player.server();
        if (serverPlayer != null) {
            use(serverPlayer.getItemInHand(InteractionHand.MAIN_HAND), serverPlayer.level(), serverPlayer);
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    private static void use(ItemStack held, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player) {
        if (held.isEmpty()) {
            return;
        }
        // Item.use is called directly, without the item cooldown check that the game's game-mode
        // code makes first.
        InteractionResultHolder<ItemStack> result = held.getItem().use(level, player, InteractionHand.MAIN_HAND);
        if (result.getObject() != held) {
            player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        }
    }

    // Keys 1-9 pick the hotbar slot (the server is told, as the game does); T opens the chat line.
    private void hotbarKey(int key) {
        LocalPlayer player = minecraft.player;
        if (player != null && key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            selectSlot(key - GLFW.GLFW_KEY_1);
        } else if (key == GLFW.GLFW_KEY_T) {
            swallowChar = true;
            minecraft.setScreen(new ChatScreen(""));
        }
    }

    private void selectSlot(int slot) {
        LocalPlayer player = minecraft.player;
        player.getInventory().selected = slot;
        if (player.server() != null) {
            // The server's selection is set in place here, where the game sends a packet for it.
            player.server().getInventory().selected = slot;
        }
    }

    private void moveMouse(MouseEvent e) {
        double scale = minecraft.getWindow().getGuiScale();
        mouseX = e.getX() / scale;
        mouseY = e.getY() / scale;
    }

    // AWT buttons as the game numbers them: 0 left, 1 right, 2 middle.
    private static int button(MouseEvent e) {
        return switch (e.getButton()) {
            case MouseEvent.BUTTON1 -> 0;
            case MouseEvent.BUTTON3 -> 1;
            case MouseEvent.BUTTON2 -> 2;
            default -> e.getButton() - 1;
        };
    }

    // AWT key codes as GLFW key codes (letters, digits and space already agree).
    private static int glfwKey(int vk) {
        if ((vk >= KeyEvent.VK_A && vk <= KeyEvent.VK_Z) || (vk >= KeyEvent.VK_0 && vk <= KeyEvent.VK_9)) {
            return vk;
        }
        return switch (vk) {
            case KeyEvent.VK_SPACE -> GLFW.GLFW_KEY_SPACE;
            case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
            case KeyEvent.VK_ENTER -> GLFW.GLFW_KEY_ENTER;
            case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_DELETE -> GLFW.GLFW_KEY_DELETE;
            case KeyEvent.VK_RIGHT -> GLFW.GLFW_KEY_RIGHT;
            case KeyEvent.VK_LEFT -> GLFW.GLFW_KEY_LEFT;
            case KeyEvent.VK_HOME -> GLFW.GLFW_KEY_HOME;
            case KeyEvent.VK_END -> GLFW.GLFW_KEY_END;
            // Keys not listed here reach screens as GLFW_KEY_UNKNOWN, among them Tab, the up and
            // down arrows and the modifier keys, unlike the game, which gives each its own code.
            default -> GLFW.GLFW_KEY_UNKNOWN;
        };
    }

    private final class Input extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            panel.requestFocusInWindow();
            moveMouse(e);
            int button = button(e);
            dragButton = button;
            if (minecraft.screen != null) {
                minecraft.screen.mouseClicked(mouseX, mouseY, button);
            } else if (button == 1) {
                useItem();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            moveMouse(e);
            if (minecraft.screen != null) {
                minecraft.screen.mouseReleased(mouseX, mouseY, button(e));
            }
            dragButton = -1;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            double lastX = mouseX;
            double lastY = mouseY;
            moveMouse(e);
            if (minecraft.screen != null && dragButton >= 0) {
                minecraft.screen.mouseDragged(mouseX, mouseY, dragButton, mouseX - lastX, mouseY - lastY);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            moveMouse(e);
        }

        // Wheel up is positive, as in the game.
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            moveMouse(e);
            if (minecraft.screen != null) {
                minecraft.screen.mouseScrolled(mouseX, mouseY, 0, -e.getPreciseWheelRotation());
            }
        }
    }

    /**
     * There is no keyReleased here, so screens never get key releases as they do in the game.
     */
    private final class Keys extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            swallowChar = false;
            int key = glfwKey(e.getKeyCode());
            if (minecraft.screen != null) {
                // The AWT key code is passed as the scancode and the modifiers are always 0, so
                // Shift and Ctrl combinations reach screens as plain keys, unlike the game.
                minecraft.screen.keyPressed(key, e.getKeyCode(), 0);
            } else {
                hotbarKey(key);
            }
            panel.repaint();
        }

        // Printable characters only, as the game's char callback gives them.
        @Override
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if (swallowChar) {
                swallowChar = false;
                return;
            }
            if (c == KeyEvent.CHAR_UNDEFINED || c < 32 || c == 127 || minecraft.screen == null) {
                return;
            }
            minecraft.screen.charTyped(c, 0);
            panel.repaint();
        }
    }
}
