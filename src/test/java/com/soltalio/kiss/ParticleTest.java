/*
 * Runs Console with only the classic hug jar and no Emotecraft, then checks two things. A wedding
 * kiss and a Pact of Adventures hug print particle and effect lines, and a stone block between the
 * pair makes each gesture fail. Starting up logs a warning only for a configured item that is not
 * installed, plus a note that ceremonies use particles.
 */
package com.soltalio.kiss;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** hug-classic without Emotecraft: celebrations complete at once with particles. */
class ParticleTest {
    /**
     * Message a player gets when a gesture cannot close; the test puts stone between each pair to
     * trigger it.
     */
    static final String BLOCKED = "Poneos juntos y sin obstáculos para cerrar el gesto.";

    @Test
    void weddingKissAndPactHugUseParticlesAndNeedLineOfSight() {
        String out = new Console(Console.HUG_CLASSIC).run("join Ana", "join Bea 1.5 64 0.5",
                "Ana /marry Bea", "Bea /marry accept", "Ana /marry boda", "Ana /marry si", "Bea /marry si",
                "block 1 65 0 stone", "Ana /kiss together", "tab Ana", "block 1 65 0 air", "Ana /kiss together",
                "join Cid 3.5 64 3.5", "join Dan 4.5 64 3.5", "Cid /friends Dan", "Dan /friends accept",
                "Cid /friends best Dan", "Dan /friends accept", "Cid /friends yes", "Dan /friends yes",
                "block 4 65 3 stone", "Cid /hug friends", "tab Cid", "block 4 65 3 air", "Cid /hug friends");
        // The "tab Ana" and "tab Cid" echoes serve only as markers. part[0] covers the blocked
        // kiss, part[1] the sealed kiss and the blocked hug, and part[2] the completed hug.
        String[] part = out.split("\\[server\\] tab (Ana|Cid).*\n");
        assertTrue(part[0].contains("[Ana] " + BLOCKED), part[0]);
        assertFalse(part[0].contains("han sellado su boda"), part[0]);
        assertTrue(part[1].contains("[Bea] Oficiante: Ana y Bea han sellado su boda con un beso. ¡Felicidades!\n"
                + "* particles heart 12 at 1.00 65.55 0.50"), part[1]);
        assertTrue(part[1].endsWith("[Cid] " + BLOCKED + "\n"), part[1]);
        // The x of 4.00 lies halfway between Cid at 3.5 and Dan at 4.5.
        assertTrue(part[2].startsWith("* particles end_rod 17 at 4.00 65.55 3.50\n* particles firework 8 at 4.00 65.55 3.50\n"
                + "* effect Cid regeneration 40 1\n* effect Dan regeneration 40 1"), part[2]);
        assertTrue(part[2].contains("[Dan] Oficiante: Cid y Dan acaban de sellar su Pacto de Aventuras."), part[2]);
        // Without Emotecraft, the output has no emote lines and no facing packets.
        assertFalse(out.contains("* emote") || out.contains("-> "), out);
    }

    @Test
    void startupWarnsOnlyForMissingConfiguredItems() {
        // The ring ID is an installed vanilla item and the necklace ID is not, so only the
        // necklace should be warned about.
        var c = new Console(Console.HUG_CLASSIC).file("config/nixu-kiss/vinculos.json",
                "{\"itemAnilloCompromiso\": \"minecraft:gold_ingot\", \"itemCollarAmistad\": \"minecraft:nope\"}");
        // Starts the server without running any player commands and returns its log.
        String log = c.runWithLog();
        assertTrue(log.contains("No se encontró el objeto configurado para el collar (minecraft:nope)"), log);
        assertFalse(log.contains("para el anillo"), log);
        assertTrue(log.contains("Emotecraft no está instalado; las ceremonias funcionan con partículas."), log);
    }
}
