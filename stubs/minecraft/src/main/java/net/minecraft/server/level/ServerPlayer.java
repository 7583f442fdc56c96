// Stand-in for Minecraft's ServerPlayer (not the real game): a connected player whose messages, effects
// and teleports are printed on the server console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Prints messages, effects and teleports on the console instead of sending packets. hasLineOfSight
 * samples the eye-to-eye line every tenth of a block rather than ray-casting, and teleportTo
 * ignores its relative flags, pitch and resetCamera.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    public ServerGamePacketListenerImpl connection;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, -1, profile.id());
        this.server = server;
        this.profile = profile;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        server.print("[" + profile.name() + "] " + MinecraftServer.render(message));
    }

    public Component getDisplayName() {
        return Component.literal(profile.name());
    }

    /** Null: the tab list shows the display name. */
    public Component getTabListDisplayName() {
        return null;
    }

    @Override
    public boolean addEffect(MobEffectInstance effect) {
        server.printEvent("effect " + profile.name() + " " + effect.getEffect().name() + " "
                + effect.getDuration() + " " + effect.getAmplifier());
        // Applies and stores nothing, and always reports success.
        return true;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    /** The console's "state" verb. */
    public void setState(String state) {
        dead = state.equals("dead");
        spectator = state.equals("spectator");
        sleeping = state.equals("sleeping");
        passenger = state.equals("riding");
    }

    public void moveTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative,
            float yaw, float pitch, boolean resetCamera) {
        moveTo(level, x, y, z);
        setYRot(yaw);
        connection.teleport(position());
        server.printEvent(String.format(Locale.ROOT, "teleport %s to %.2f %.2f %.2f %s", profile.name(), x, y, z, level));
        return true;
    }

    /** True when no solid block stands between the two players' eyes (sampled every tenth of a block). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level) return false;
        Vec3 from = position().add(0, 1.62, 0), to = other.position().add(0, 1.62, 0);
        int steps = (int) Math.ceil(Math.sqrt(from.distanceToSqr(to)) * 10);
        for (int step = 1; step < steps; step++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, step / (double) steps));
            if (level().getBlockState(pos).getBlock().isSolid()) return false;
        }
        return true;
    }
}
