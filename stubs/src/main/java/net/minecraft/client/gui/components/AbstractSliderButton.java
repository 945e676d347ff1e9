// Stand-in for Minecraft's AbstractSliderButton (host stand-in, written from the mod's calls).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }

    /** Stand-in note: public so a run can move the slider; the real one is private. */
    public void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow keys change the value whenever the slider gets them, unlike Minecraft, where they
        // do so only after Enter or Space has made the slider adjustable.
        if (keyCode == 263) { setValue(value - 1.0 / (width - 8)); return true; }
        if (keyCode == 262) { setValue(value + 1.0 / (width - 8)); return true; }
        return false;
    }
}
