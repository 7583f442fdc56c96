/*
 * Runs the hug jar with Emotecraft, so the wedding and its teleport come from that jar while the
 * mod adds the kiss animation and the travel switch. wedding() prefixes the joins, the proposal
 * and its acceptance. The first two tests split the transcript at the echo of tab Ana, so out[0]
 * holds what happened before it and out[1] what came after.
 */
package com.soltalio.kiss;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Hug's own ceremony and teleport (hug jar with Emotecraft). */
class HugJarTest {
    /**
     * MARK matches the whole echoed tab Ana line, so split drops it and keeps the text on each
     * side.
     */
    static final String MARRIED = "[Bea] Ana and Bea are now married", MARK = "\\[server\\] tab Ana.*\n";

    static String[] wedding(String... more) {
        return Stream.concat(Stream.of("join Ana", "join Bea 1.5 64 0.5", "Ana /marry Bea", "Bea /marry accept"),
                Stream.of(more)).toArray(String[]::new);
    }

    @Test
    void kissTogetherPlaysBeforeHugClosesItsCeremony() {
        // The 59-tick wait ends one tick before the 60-tick kiss completes, so the marriage line
        // can only follow the divider.
        String[] out = new Console(Console.HUG, Console.EMOTECRAFT).run(wedding(
                "Bea /kiss", "Ana /kiss together", "Bea /kiss together", "wait 59", "tab Ana", "wait 1")).split(MARK);
        assertTrue(out[0].contains("[Ana] The wedding of Ana and Bea has begun."), out[0]);
        assertTrue(out[0].contains("[Bea] Oficiante: Acercaos a 1.5 bloques o menos y usad /kiss together para sellar la boda."), out[0]);
        assertTrue(out[0].contains("* emote Ana plays blow kiss\n* emote Bea plays blow kiss"), out[0]);
        assertFalse(out[0].contains(MARRIED), out[0]);
        assertTrue(out[1].contains(MARRIED), out[1]);
    }

    @Test
    void interruptedKissLeavesTheCeremonyOpen() {
        // Moving Bea 10 blocks away breaks the kiss at the next tick; after she returns, her /kiss
        // together starts a new one that completes.
        String[] out = new Console(Console.HUG, Console.EMOTECRAFT).run(wedding(
                "Ana /kiss together", "move Bea 10 64 0.5", "wait 1", "move Bea 1.5 64 0.5", "tab Ana",
                "Bea /kiss together", "wait 60")).split(MARK);
        assertTrue(out[0].contains("[Ana] El beso se ha interrumpido. Podéis intentarlo otra vez con /kiss together."), out[0]);
        assertFalse(out[0].contains(MARRIED), out[0]);
        assertTrue(out[1].contains(MARRIED), out[1]);
    }

    @Test
    void marryTpFollowsTeletransporteParejas() {
        var c = new Console(Console.HUG, Console.EMOTECRAFT);
        c.file("config/nixu-kiss/vinculos.json", "{\"teletransporteParejas\": false}");
        String out = c.run(wedding("Ana /kiss together", "wait 60", "move Ana 50 64 50",
                "Ana /marry tp", "Bea /marry tp accept", "Bea /marry tp decline"));
        String off = "El teletransporte de pareja está desactivado.";
        assertTrue(out.contains("[Ana] " + off) && out.contains("[Bea] " + off), out);
        assertFalse(out.contains("teleport Ana"), out);
        assertTrue(out.contains("[Bea] There is no teleport request to answer."), out);
        c.file("config/nixu-kiss/vinculos.json", "{\"teletransporteParejas\": true}");
        // Same folder, so the first run's marriage remains, and the rewritten config applies to
        // this start.
        out = c.run("join Ana 50 64 50", "join Bea 1.5 64 0.5", "Ana /marry tp", "Bea /marry tp accept");
        assertTrue(out.contains("* teleport Ana to 2.50 64.00 0.50 overworld"), out);
        assertFalse(out.contains(off), out);
    }
}
