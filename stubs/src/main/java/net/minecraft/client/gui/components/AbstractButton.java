// Stand-in for Minecraft's AbstractButton: a widget pressed by a left click or Enter.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {

    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !event.isConfirmation()) {
            return false;
        }
        // Minecraft plays a click sound here; this stub plays none.
        onPress();
        return true;
    }
}
