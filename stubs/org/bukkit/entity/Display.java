// Stand-in for Paper's API: a display entity; nothing is rendered here.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {

    protected Display(Location location) {
        super(location);
    }

    public record Brightness(int blockLight, int skyLight) {
    }

    /**
     * These setters keep nothing, where Paper stores each value.
     */
    public void setTransformation(Transformation transformation) {
    }

    public void setBrightness(Brightness brightness) {
    }

    public void setGlowColorOverride(Color color) {
    }
}
