// Stand-in for Minecraft's Block (not the real game): an id, whether it is a solid full cube, and its fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solid;
    private final boolean fluid;
    private final BlockState state = new BlockState(this);

    Block(String id, boolean solid, boolean fluid) {
        this.id = id;
        this.solid = solid;
        this.fluid = fluid;
    }

    public BlockState defaultBlockState() {
        return state;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isFluid() {
        return fluid;
    }

    @Override
    public String toString() {
        return id;
    }
}
