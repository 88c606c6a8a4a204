// Stand-in for Paper's API: the materials the plug-in and the console use, with the game's figures.
package org.bukkit;

public enum Material {
    AIR(false, 0),
    STONE(true, 6),
    BEDROCK(true, 3_600_000),
    TNT(true, 0),
    NETHER_STAR(false, 0),
    FIRE(false, 0),
    BLACKSTONE(true, 6),
    BASALT(true, 4.2f),
    COARSE_DIRT(true, 0.5f),
    GRAVEL(true, 0.6f),
    TUFF(true, 6),
    MAGMA_BLOCK(true, 0.5f),
    OAK_LOG(true, 2),
    OAK_LEAVES(true, 0.2f);

    private final boolean solid;
    private final float blastResistance;

    Material(boolean solid, float blastResistance) {
        this.solid = solid;
        this.blastResistance = blastResistance;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * NETHER_STAR gives 0 here; Paper throws for materials that are not blocks.
     */
    public float getBlastResistance() {
        return blastResistance;
    }
}
