// Stand-in for Minecraft's Entity (not the real game): id, uuid, level, position, rotation and state.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * isAlive always returns true here, and a negative id takes the next number from a static counter
 * that starts at 1.
 */
public class Entity {
    private static int nextId = 1;
    private final int id;
    private final UUID uuid;
    protected Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    protected boolean passenger;

    public Entity(Level level, int id, UUID uuid) {
        this.level = level;
        this.id = id < 0 ? nextId++ : id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public AABB getBoundingBox() {
        return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean isAlive() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPassenger() {
        return passenger;
    }
}
