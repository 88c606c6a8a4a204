// Stand-in for Paper's API: a block of TNT is about to be lit.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class TNTPrimeEvent extends Event {

    private final Block block;
    private final Entity primingEntity;

    public TNTPrimeEvent(Block block, Entity primingEntity) {
        this.block = block;
        this.primingEntity = primingEntity;
    }

    public Block getBlock() {
        return block;
    }

    public Entity getPrimingEntity() {
        return primingEntity;
    }
}
