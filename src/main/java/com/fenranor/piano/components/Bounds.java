package com.fenranor.piano.components;

import com.artemis.Component;

/**
 * Rectangle of a sprite in world units, kept in step with its Transform by the sprite bounds
 * systems, so hit tests see keys where zoom and scroll have moved them.
 */
public class Bounds extends Component {
    private float x, y, width, height;

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(float x, float y) {
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }

    /**
     * A hit in the lower half of the rectangle only: white keys take touches there, as the black
     * keys cover the upper half.
     */
    public boolean containsInHalfHeight(float x, float y) {
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height / 2;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
