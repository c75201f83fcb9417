/*
 * Draws a two-state switch: a background and a knob, each taken from the on or off variant of a
 * SliderStyle according to the on flag. Knob placement combines a per-state offset, a per-state
 * alignment packed into one int, and the actor's scale about the knob's centre. Toggling only
 * flips a flag that draw() reads. There is no input handling here, and layout() has nothing to
 * compute.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Slider extends Widget {
    private SliderStyle style;
    /**
     * The default Align.left (8) has a zero high byte, so the knob sits at the left edge. Its low
     * byte matches neither top nor centre, so vertically the knob sits at the bottom.
     */
    private int knobOnAlign = Align.left;
    private int knobOffAlign = Align.left;
    private boolean on = true;

    public Slider(SliderStyle style) {
        this.style = style;
    }

    public Slider() {
        // An empty style has every drawable null, so nothing is drawn until one is set.
        this(new SliderStyle());
    }

    public Slider(Skin skin, String styleName) {
        this(skin.get(styleName, SliderStyle.class));
    }

    public SliderStyle getStyle() {
        return style;
    }

    public void setStyle(SliderStyle style) {
        this.style = style;
    }

    // horizontal alignment goes in the high byte, vertical in the low byte
    public void setKnobOnAlign(int xAlign, int yAlign) {
        knobOnAlign = (xAlign & 0xff) << 8 | (yAlign & 0xff);
        invalidate();
    }

    public void setKnobOffAlign(int xAlign, int yAlign) {
        knobOffAlign = (xAlign & 0xff) << 8 | (yAlign & 0xff);
        invalidate();
    }

    public void setOn(boolean on) {
        // No invalidate is needed, because draw() reads the flag directly.
        this.on = on;
    }

    public void switchOnOff() {
        on = !on;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public void layout() {

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        Drawable backgroundDrawable = (on ? style.backgroundOn : style.backgroundOff);
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        Drawable drawable = (on ? style.knobOn : style.knobOff);
        int align = (on ? knobOnAlign : knobOffAlign);
        float xOffset = (on ? style.knobOnXOffset : style.knobOffXOffset);
        float yOffset = (on ? style.knobOnYOffset : style.knobOffYOffset);
        if (drawable != null) {
            // The offset is added before alignment.
            float knobWidth = drawable.getMinWidth();
            float knobX = getX() + xOffset;
            // Right takes precedence over centre. Left, or no horizontal flag at all, leaves the
            // knob at the left edge plus the offset.
            if ((align >> 8 & 0xFF & Align.right) != 0) {
                knobX += getWidth() - knobWidth;
            } else if ((align >> 8 & 0xFF & Align.center) != 0) {
                knobX += (getWidth() - knobWidth) / 2;
            }
            float scaleX = getScaleX();
            if (scaleX != 1) {
                // Scaling keeps the knob centred on its unscaled position: a 40-wide knob at
                // scaleX 0.5 moves right by 10 and is drawn 20 wide.
                knobX += (knobWidth * 0.5f) - (knobWidth * 0.5f * scaleX);
                knobWidth *= scaleX;
            }

            float knobHeight = drawable.getMinHeight();
            float knobY = getY() + yOffset;
            // Vertical flags are read from the low byte without shifting.
            if ((align & Align.top) != 0) {
                knobY += getHeight() - knobHeight;
            } else if ((align & Align.center) != 0) {
                knobY += (getHeight() - knobHeight) / 2;
            }
            float scaleY = getScaleY();
            if (scaleY != 1) {
                knobY += (knobHeight * 0.5f) - (knobHeight * 0.5f * scaleY);
                knobHeight *= scaleY;
            }
            drawable.draw(batch, knobX, knobY, knobWidth, knobHeight);
        }
    }

    static public class SliderStyle {
        public Drawable backgroundOn;
        public Drawable backgroundOff;
        public Drawable knobOn;
        public Drawable knobOff;
        public float knobOnXOffset;
        public float knobOnYOffset;
        public float knobOffXOffset;
        public float knobOffYOffset;
    }
}
