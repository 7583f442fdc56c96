// Stand-in for Hug & Marry's HugDataStore (not the real mod): counts the hugs each player gave since the start.
package de.firegarlic.hug;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class HugDataStore {
    private final Map<UUID, Integer> hugs = new HashMap<>();

    public int countHug(UUID player) {
        return hugs.merge(player, 1, Integer::sum);
    }
}
