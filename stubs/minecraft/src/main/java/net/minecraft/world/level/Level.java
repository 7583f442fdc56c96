// Stand-in for Minecraft's Level (not the real game): the entities of one dimension by id.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }
}
