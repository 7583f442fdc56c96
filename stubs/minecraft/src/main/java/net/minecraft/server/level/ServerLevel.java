// Stand-in for Minecraft's ServerLevel (not the real game): a flat world, solid below y 64 and air above,
// with blocks that can be set, collisions, and particles printed on the server console.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Keeps only placed blocks over fixed terrain of stone below y 64 and air above. Unlike
 * Minecraft's ServerLevel, sendParticles sends nothing to players; it only prints an event and
 * returns count.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String name;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final WorldBorder border = new WorldBorder(29_999_984);

    public ServerLevel(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) return state;
        return (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        placed.put(pos, state);
    }

    public FluidState getFluidState(BlockPos pos) {
        return new FluidState(!getBlockState(pos).getBlock().isFluid());
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every column counts as loaded from y -64 to 319, unlike Minecraft, where this depends on
        // loaded chunks.
        return pos.getY() >= -64 && pos.getY() < 320;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /** The boxes of the solid blocks that the given box touches. */
    public Iterable<AABB> getBlockCollisions(Entity entity, AABB box) {
        List<AABB> hits = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX()); x < Math.ceil(box.maxX()); x++)
            for (int y = (int) Math.floor(box.minY()); y < Math.ceil(box.maxY()); y++)
                for (int z = (int) Math.floor(box.minZ()); z < Math.ceil(box.maxZ()); z++) {
                    AABB block = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (getBlockState(new BlockPos(x, y, z)).getBlock().isSolid() && block.intersects(box)) hits.add(block);
                }
        return hits;
    }

    public boolean noCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    @Override
    public Entity getEntity(int id) {
        return players().stream().filter(player -> player.getId() == id).findFirst().orElse(null);
    }

    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        server.printEvent(String.format(Locale.ROOT, "particles %s %d at %.2f %.2f %.2f%s", type, count, x, y, z,
                this == server.overworld() ? "" : " " + name));
        return count;
    }

    @Override
    public String toString() {
        return name;
    }
}
