// Stand-in for the game's ChatScreen (host stub): the chat line; Enter sends it to every player and closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            handleChatInput(input.getValue());
            minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // The integrated server broadcasts "<name> text" to every player as a system message.
    public void handleChatInput(String message) {
        // Text with a leading slash goes out here as plain chat and nothing enters chat history,
        // whereas the game's ChatScreen runs such text as a command and records each sent line.
        String text = message.trim();
        LocalPlayer player = minecraft.player;
        if (text.isEmpty() || player == null || player.server() == null) {
            return;
        }
        MinecraftServer server = player.server().level().getServer();
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getName().getString() + "> " + text), false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.render(graphics, mouseX, mouseY, partialTick);
    }
}
