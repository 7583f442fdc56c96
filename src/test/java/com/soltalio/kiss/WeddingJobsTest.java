/*
 * Runs full scenarios through a Console loaded with the classic hug jar, Trinkets and Emotecraft.
 * Each test writes config or save files into the game folder, runs scripted server and player
 * commands, and checks chat, log, inventory and saved JSON. Fixture files name players by offline
 * UUID, so players who join later under those names match them. One Console can run several times,
 * and files written between runs are read at the next start, which lets a test change
 * configuration partway through.
 */
package com.soltalio.kiss;

import static com.soltalio.kiss.Console.count;
import static com.soltalio.kiss.Console.has;
import static com.soltalio.kiss.Console.lacks;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Jobs 1-7 and 13-16 of DESIGN.md: help, rings, engagement, wedding, kisses and hugs, mementos, badges, config, animations. */
class WeddingJobsTest {
    /**
     * Offline UUIDs that fixture files use for the players who later join as Ana and Bea.
     */
    private static final String ANA = uuid("Ana"), BEA = uuid("Bea");
    /**
     * Makes both ceremony items installed vanilla items, a gold ingot for the ring and string for
     * the necklace. Without this file, the default ring ID is not installed and /nixukiss give
     * refuses it.
     */
    private static final String ITEMS = "{\"itemAnilloCompromiso\": \"minecraft:gold_ingot\", \"itemCollarAmistad\": \"minecraft:string\"}";
    /**
     * These commands run on console() without ITEMS, and the proposal goes through without anyone
     * holding a ring.
     */
    private static final String[] ENGAGED = {"join Ana", "join Bea 1.5 64 0.5", "Ana /marry Bea", "Bea /marry accept"};
    /**
     * Ana opens the ceremony, both answer in turn, and Ana kisses. The wait of 60 lets the
     * ceremony kiss finish and seal the marriage.
     */
    private static final String[] WED = {"Ana /marry boda", "Ana /marry si", "Bea /marry si", "Ana /kiss together", "wait 60"};
    /**
     * Message a proposer gets when they are not holding an engraved ring.
     */
    private static final String REFUSED = "Sostén el Anillo de Compromiso de la ceremonia. Consulta /nixukiss help boda.";
    /**
     * Officiant line sent to the couple and to nearby players when the ceremony kiss finishes.
     */
    private static final String SEALED = "Oficiante: Ana y Bea han sellado su boda con un beso. ¡Felicidades!";

    private static Console console() {
        return new Console(Console.HUG_CLASSIC, Console.TRINKETS, Console.EMOTECRAFT);
    }

    /**
     * Type-3 UUID of "OfflinePlayer:" plus the name in UTF-8, the same ID an offline-mode
     * Minecraft server gives that name.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
    }

    /** A console where Ana and Bea are already married in hug's own file. */
    private static Console married() {
        return console().file("world/hug-marriages.json",
                "{\"marriages\": [{\"first\": \"" + ANA + "\", \"second\": \"" + BEA + "\", \"since\": 1}]}");
    }

    /**
     * Joins the arrays in order. For example, cat(ENGAGED, WED) gives the four engagement commands
     * followed by the five wedding commands.
     */
    private static String[] cat(String[]... parts) {
        return Stream.of(parts).flatMap(Stream::of).toArray(String[]::new);
    }





    @Test
    void helpPagesFollowTheConfigAndRefuseTheConsole() {
        // The same console runs twice. The first run uses default config; the second runs after
        // new config files are written.
        Console c = console();
        String out = c.run("join Ana", "/nixukiss help", "Ana /nixukiss", "Ana /nixukiss help boda",
                "Ana /nixukiss help amistad", "Ana /nixukiss help abrazos");
        // The bare /nixukiss help comes from the server console and is refused. Ana's pages
        // describe the plain proposal and the default hug distance of 1.5.
        has(out, "[server] ! A player is required to run this command here", "[Ana] Guía de Nixu Kiss",
                "[Ana] /nixukiss help boda {suggest: /nixukiss help boda} · Compromiso, votos, ceremonia y besos.",
                "[Ana] /marry <jugador> · /marry accept {suggest: /marry } · Envía una propuesta y acepta el compromiso.",
                "[Ana] /friends best <jugador> {suggest: /friends best } · Solicita el Pacto de Aventuras a un amigo.",
                "[Ana] La distancia máxima del abrazo es de 1.5 bloques.");
        // Teleport lines appear under the default config; the second run turns them off.
        assertTrue(out.contains("[Ana] /marry tp {") && out.contains("[Ana] /friends tp {"), out);

        // Turns off ring engraving and both teleports. The boda file raises hug distance to 1.8,
        // inside the 0.65 to 1.9 range that the config test enforces.
        c.file("config/nixu-kiss/vinculos.json", "{\"itemAnilloCompromiso\": \"minecraft:gold_ingot\", \"grabarAnillos\": false,"
                + " \"itemCollarAmistad\": \"minecraft:string\", \"teletransporteParejas\": false, \"teletransporteMejoresAmigos\": false}");
        c.file("config/nixu-kiss/boda.json", "{\"distanciaMaximaAbrazo\": 1.8}");
        // The pages now describe holding the ring and engraving the necklace, and the distance
        // line reads 1.8.
        out = c.run("join Ana", "Ana /nixukiss help boda", "Ana /nixukiss help amistad", "Ana /nixukiss help abrazos");
        has(out, "[Ana] /marry <jugador> · /marry accept {suggest: /marry } · Haz la propuesta con el Anillo de Compromiso que entrega un administrador.",
                "[Ana] /friends best <jugador> {suggest: /friends best } · Renombra el objeto base en el yunque como «Collar de la Amistad» y sostenlo para solicitar el pacto.",
                "[Ana] /friends yes · /hug friends {suggest: /friends yes} · Confirmad el pacto y selladlo con un abrazo, cada uno con su collar en la mano.",
                "[Ana] La distancia máxima del abrazo es de 1.8 bloques.");
        // Both teleport options are false, so neither /marry tp nor /friends tp is listed.
        lacks(out, "/marry tp", "/friends tp");
    }

    @Test
    void giveCatalystIsForGamemastersAndNeedsAnInstalledItem() {
        Console c = console();
        // With default config the ring ID is not installed, so give fails and Ana's main hand
        // stays empty.
        has(c.run("join Ana", "/nixukiss give anillo Ana", "inv Ana"),
                "[server] ! El ID de la joya configurada no corresponde a un objeto instalado.", "[server] inv Ana mainhand: empty");

        c.file("config/nixu-kiss/vinculos.json", ITEMS);
        // Ana, as a player, is refused the give command, while the same command from the server
        // console succeeds. The last proposal shows that a given ring is accepted.
        String out = c.run("join Ana", "join Bea 1.5 64 0.5", "Ana /nixukiss give anillo Ana", "/nixukiss give anillo Ana",
                "/nixukiss give collar Bea", "inv Ana", "inv Bea", "Ana /marry Bea");
        assertTrue(out.contains("[Ana] ! "), out);
        has(out, "[server] Entregaste «Anillo de Compromiso» a Ana.", "[server] Entregaste «Collar de la Amistad» a Bea.",
                "[server] inv Ana mainhand: minecraft:gold_ingot x1 \"Anillo de Compromiso\" {nixu_ceremony_item:\"ring\"}",
                "[server] inv Bea mainhand: minecraft:string x1 \"Collar de la Amistad\" {nixu_ceremony_item:\"necklace\"}",
                "[Ana] You proposed to Bea.");
        // The given ring goes to the main hand, not to a later slot.
        lacks(out, "inv Ana slot 1");
    }

    // A stack of two cannot be made from the console (hold gives one item, nothing merges), so that rule is not run.
    @Test
    void anvilEngravesOnlyTheExactNameOnTheConfiguredItem() {
        Console c = console().file("config/nixu-kiss/vinculos.json", ITEMS);
        // Bea proposes three times and is refused each time. The first ingot is named only
        // "Anillo", the diamond has the right name on the wrong item, and the last ingot gets its
        // name from hold without the anvil. Only Ana's ingot, renamed on the anvil, gets the
        // nixu_ceremony_item tag and is accepted.
        String out = c.run("join Ana", "join Bea 1.5 64 0.5",
                "hold Bea minecraft:gold_ingot", "anvil Bea Anillo", "Bea /marry Ana",
                "hold Bea minecraft:diamond", "anvil Bea Anillo de Compromiso", "Bea /marry Ana",
                "hold Bea minecraft:gold_ingot Anillo de Compromiso", "Bea /marry Ana",
                "hold Ana minecraft:gold_ingot", "anvil Ana Anillo de Compromiso", "inv Ana", "Ana /marry Bea",
                "hold Bea minecraft:string", "anvil Bea Collar de la Amistad", "inv Bea");
        assertEquals(3, count(out, "[Bea] " + REFUSED), out);
        has(out, "[server] inv Ana mainhand: minecraft:gold_ingot x1 \"Anillo de Compromiso\" {nixu_ceremony_item:\"ring\"}",
                "[Ana] You proposed to Bea.",
                "[server] inv Bea mainhand: minecraft:string x1 \"Collar de la Amistad\" {nixu_ceremony_item:\"necklace\"}");

        // The new file leaves out the necklace and sets grabarAnillos to false; the run checks
        // only that the anvil still gives the ingot its name.
        c.file("config/nixu-kiss/vinculos.json", "{\"itemAnilloCompromiso\": \"minecraft:gold_ingot\", \"grabarAnillos\": false}");
        has(c.run("join Ana", "hold Ana minecraft:gold_ingot", "anvil Ana Anillo de Compromiso", "inv Ana"),
                "[server] inv Ana mainhand: minecraft:gold_ingot x1 \"Anillo de Compromiso\"");
    }

    @Test
    void proposalIsRefusedForOneselfABestFriendLinkOrAMissingRing() {
        // Ana and Bea start as best friends in nixu's save file, which blocks any engagement
        // involving Ana.
        Console c = console().file("config/nixu-kiss/vinculos.json", ITEMS)
                .file("world/nixu-relaciones.json", "{\"best\": [{\"first\": \"" + ANA + "\", \"second\": \"" + BEA + "\"}]}");
        // Ana's self-proposal is refused outright. Both proposals between Ana and Cy hit Ana's
        // best-friend link. Cy's two ringless proposals to Dee get REFUSED. Cy's engraved ring
        // then lets the proposal reach Dee, but swapping the ring for a stick makes Dee's accept
        // fail.
        String out = c.run("join Ana", "join Bea 1.5 64 0.5", "join Cy 1 64 1", "join Dee 1 64 2",
                "Ana /marry Ana", "Ana /marry Cy", "Cy /marry compromiso Ana", "Cy /marry Dee", "Cy /marry compromiso Dee",
                "hold Cy minecraft:gold_ingot", "anvil Cy Anillo de Compromiso", "Cy /marry Dee",
                "hold Cy minecraft:stick", "Dee /marry accept");
        has(out, "[Ana] La ceremonia necesita a dos jugadores.",
                "[Ana] Para comprometeros, cerrad primero cualquier vínculo de mejores amigos.",
                "[Cy] Para comprometeros, cerrad primero cualquier vínculo de mejores amigos.",
                "[Dee] Quien propone debe sostener el Anillo de Compromiso de la ceremonia.");
        assertEquals(2, count(out, "[Cy] " + REFUSED), out);
        // Only the proposal made while Cy held the engraved ring reaches Dee.
        assertEquals(1, count(out, "wants to marry you"), out);
        lacks(out, "comprometidos");
    }

    @Test
    void acceptMakesASavedEngagementUsesTheRingAndTerminarEndsIt() {
        Console c = console().file("config/nixu-kiss/vinculos.json", ITEMS);
        // Bea's accept uses up Ana's ring, so Ana's hand is empty afterwards. Being engaged is not
        // being married, so Bea's /hug together is refused. Cy's later proposal fails at accept
        // because Ana is already engaged.
        String out = c.run("join Ana", "join Bea 1.5 64 0.5", "join Cy 1 64 1", "hold Ana minecraft:gold_ingot",
                "anvil Ana Anillo de Compromiso", "Ana /marry Bea", "Bea /marry accept", "inv Ana", "Bea /hug together",
                "/nixukiss give anillo Cy", "Cy /marry Ana", "Ana /marry accept");
        has(out, "[Bea] ◇ ¡Ana y Bea estáis comprometidos! Iniciad la boda cuando queráis con /marry boda.",
                "[server] inv Ana mainhand: empty", "[Bea] /hug together es para abrazar a tu cónyuge.",
                "[Ana] Los dos debéis estar disponibles para comprometeros.");
        lacks(out, "married");
        String saved = c.read("world/nixu-relaciones.json");
        // Only the text after the "engaged" key is checked, so the UUIDs count only when they
        // appear under that key or after it.
        String engaged = saved.substring(saved.indexOf("\"engaged\""));
        assertTrue(engaged.contains(ANA) && engaged.contains(BEA), saved);

        // A fresh run loads the saved engagement. The tab badge shows it, the first terminar ends
        // it, and the second terminar finds nothing to end.
        out = c.run("join Ana", "join Bea 1.5 64 0.5", "tab Ana", "Bea /marry compromiso terminar", "Bea /marry compromiso terminar");
        has(out, "[server] tab Ana: ◇  {hover: Engaged to Bea}Ana", "[Ana] Se ha cerrado vuestro compromiso.",
                "[Bea] Has cerrado el compromiso.", "[Bea] No tienes ningún compromiso pendiente.");
        // The ended engagement is saved as an empty list.
        assertTrue(c.read("world/nixu-relaciones.json").contains("\"engaged\": []"));
    }

    @Test
    void weddingVowsInTurnAnimatedKissSealsItDenyCancelsAndItLapses() {
        Console c = console();
        // The first ceremony ends with Bea's deny. The second lapses: Ana vows at tick 5999 and
        // Bea never answers. The third refuses Bea's early vow and the kiss before vows, then
        // refuses the kiss through stone. Its first kiss is interrupted when Bea steps to x 5
        // after five ticks, and the next one seals after 60 ticks.
        String out = c.run(cat(ENGAGED, new String[] {"join Cy 24.5 64 0.5", "join Dee 25 64 0.5",
                "Ana /marry boda", "Bea /marry deny",
                "Ana /marry boda", "wait 5999", "Ana /marry si", "wait 1",
                "Ana /marry boda", "Bea /marry si", "Ana /kiss together", "Ana /marry si", "Bea /marry si",
                "block 1 65 0 minecraft:stone", "Ana /kiss together", "block 1 65 0 minecraft:air",
                "Ana /kiss together", "wait 5", "move Bea 5 64 0.5", "wait 1", "move Bea 1.5 64 0.5",
                "Ana /kiss together", "wait 59", "Bea /kiss together", "wait 1", "inv Ana", "inv Bea"}));
        // Cy hears the cancel, the interruption and the seal; Dee, half a block further away,
        // hears none of them.
        has(out, "[Cy] La ceremonia se ha cancelado.", "[Bea] Todavía no es tu turno de responder.",
                "[Ana] Los dos debéis confirmar vuestros votos con /marry si.",
                "[Ana] Poneos juntos y sin obstáculos para cerrar el gesto.",
                "[Cy] El beso se ha interrumpido. Podéis intentarlo otra vez con /kiss together.",
                "-> Ana nixu_kiss:facing 020000000000", "[Bea] El beso de la ceremonia ya está en curso.",
                "[Ana] " + SEALED, "[Bea] " + SEALED, "[Cy] " + SEALED);
        lacks(out, "[Dee] " + SEALED);
        // The vow at tick 5999 still counts; the ceremony lapses at 6000.
        assertTrue(out.indexOf("[Ana] Ana: Sí, quiero.") < out.indexOf("[Ana] Se ha agotado el tiempo de la ceremonia."), out);
        // The ceremony kiss seals only when its 60-tick animation ends.
        assertTrue(out.indexOf("[Bea] El beso de la ceremonia ya está en curso.") < out.indexOf("[Ana] " + SEALED), out);
        // Each partner ends with a wedding memento in the main hand.
        for (String who : new String[] {"Ana", "Bea"})
            assertTrue(out.contains("[server] inv " + who + " mainhand: minecraft:gold_nugget x1 \"Alianza de boda\" {nixu_memento:\"wedding\""), out);
        // The marriage is written to hug's own file, and nixu's engaged list is emptied.
        String hug = c.read("world/hug-marriages.json");
        assertTrue(hug.contains(ANA) && hug.contains(BEA), hug);
        assertTrue(c.read("world/nixu-relaciones.json").contains("\"engaged\": []"));
    }

    /** /marry boda makes the player who ran it the proposer, and a refusal is told to that player. */
    @Test
    void marryBodaTellsThePlayerWhoRanItWhyNot() {
        // Ana opens a ceremony, tries a second one while it runs, cancels with deny, and then
        // tries again while Bea is dead.
        String out = console().run(cat(ENGAGED, new String[] {"Ana /marry boda", "Ana /marry boda", "Ana /marry deny",
                "state Bea dead", "Ana /marry boda"}));
        has(out, "[Ana] Ya hay una ceremonia en curso para uno de los dos.",
                "[Ana] Tu pareja tiene que estar presente en la misma dimensión.");
    }

    @Test
    void kissAndHugFollowBodaDistancesAndSpouseChecks() {
        // Both values lie inside the allowed ranges, 0.65 to 2.15 for a kiss and 0.65 to 1.9 for a
        // hug, so both take effect.
        Console c = married().file("config/nixu-kiss/boda.json", "{\"distanciaMaximaBeso\": 2.0, \"distanciaMaximaAbrazo\": 1.0}");
        // Cy has no spouse and is refused. At x 2.1 the kiss works, but both hug forms are out of
        // the 1.0 range. At x 2.6 and in the nether the kiss is refused. At x 1 the hug counts as
        // hug #1, and after Bea leaves Ana is told that Bea must be online.
        String out = c.run("join Ana", "join Bea 2.1 64 0.5", "join Cy 0.5 64 3", "Cy /hug together",
                "Ana /kiss", "wait 60", "Ana /hug", "Ana /hug together",
                "move Bea 2.6 64 0.5", "Ana /kiss together", "move Bea 0.5 64 0.5 nether", "Ana /kiss",
                "move Bea 1 64 0.5", "Ana /hug together", "leave Bea", "Ana /hug together");
        has(out, "[Cy] /hug together es para abrazar a tu cónyuge.", "[Ana] You kiss Bea.",
                "[Ana] You hug your spouse Bea (hug #1).", "[Ana] Tu cónyuge debe estar conectado para abrazaros.");
        // The two hug refusals come from /hug and /hug together with Bea at x 2.1.
        assertEquals(2, count(out, "[Ana] Poneos en la misma dimensión y a 1.0 bloques o menos para abrazaros.\n"), out);
        // The two kiss refusals come from Bea at x 2.6 and from Bea in the nether.
        assertEquals(2, count(out, "[Ana] Poneos en la misma dimensión y a 2.0 bloques o menos para besaros.\n"), out);
    }

    @Test
    void mementosRetireAfterDivorceInInventoryAndTrinketSlot() {
        // Bea puts her memento in the necklace trinket slot before Ana divorces.
        String out = console().run(cat(ENGAGED, WED, new String[] {"wear Bea", "inv Bea", "Ana /marry divorce", "inv Ana", "inv Bea"}));
        assertTrue(out.contains("[server] inv Bea trinket necklace: minecraft:gold_nugget x1 \"Alianza de boda\""), out);
        // Only the output after the divorce message is checked from here.
        String after = out.substring(out.indexOf("[Ana] You are now divorced from Bea."));
        has(after, "[server] inv Bea trinket necklace: empty");
        // Both mementos come back to the main hand tagged inactive:"true". Their lore names the
        // couple, gives the wedding date as digits and slashes, and marks the item as decorative;
        // (?s) lets .* span lines.
        for (String who : new String[] {"Ana", "Bea"})
            assertTrue(after.matches("(?s).*\\[server] inv " + who + " mainhand: minecraft:gold_nugget x1 \"Alianza de boda\" \\{[^\n]*inactive:\"true\"} lore: Ana y Bea \\| Boda · [0-9/]+ \\| Recuerdo decorativo\n.*"), out);
    }

    @Test
    void chatAndTabBadgesShowMarriageEngagementAndBestFriend() {
        // Eve and Fay are best friends in nixu's file, while Ana and Bea are married in hug's
        // file.
        String eve = uuid("Eve"), fay = uuid("Fay");
        Console c = married().file("world/nixu-relaciones.json", "{\"best\": [{\"first\": \"" + eve + "\", \"second\": \"" + fay + "\"}]}");
        String out = c.run("join Ana", "join Bea 1.5 64 0.5", "join Cy 5 64 5", "join Dee 5 64 6", "join Eve 9 64 9", "join Fay 9 64 10",
                "Cy /marry Dee", "Dee /marry accept", "chat Ana hola", "chat Cy hola", "chat Eve hola",
                "tab Cy", "tab Eve", "tab Ana");
        // Married, engaged and best-friend players each get their own symbol with a hover naming
        // the partner. Dee's tab update is printed as an event when the engagement forms, and
        // Ana's tab shows no marriage badge.
        has(out, "[Bea] <Ana> ❤ {hover: Married to Bea} hola", "[Ana] <Cy> ◇  {hover: Engaged to Dee}hola",
                "[Ana] <Eve> ✦  {hover: Best friend · Fay}hola", "* tab Dee: ◇  {hover: Engaged to Cy}Dee",
                "[server] tab Cy: ◇  {hover: Engaged to Dee}Cy", "[server] tab Eve: ✦  {hover: Best friend · Fay}Eve",
                "[server] tab Ana: Ana");
    }

    @Test
    void configFilesAreWrittenBadValuesFallBackAndEmotesAreCopied() throws Exception {
        // A player's own Hug.emotecraft exists before start and must survive the emote copy.
        Console c = married().file("emotes/Hug.emotecraft", "mine");
        c.run("join Ana");
        // The first start writes default config files, with a kiss distance of 1.5, the ring
        // jewelry:gold_ring and emote install turned on.
        assertTrue(c.read("config/nixu-kiss/boda.json").contains("\"distanciaMaximaBeso\": 1.5"));
        assertTrue(c.read("config/nixu-kiss/vinculos.json").contains("\"itemAnilloCompromiso\": \"jewelry:gold_ring\""));
        assertTrue(c.read("config/nixu-kiss/emotes.json").contains("\"instalarEmotes\": true"));
        assertTrue(Files.exists(c.game.resolve("config/nixu-kiss/amistad.json")));
        // The bundled emotes are copied into the game's emotes folder.
        assertTrue(Files.exists(c.game.resolve("emotes/blow kiss.emotecraft")));
        assertEquals("mine", c.read("emotes/Hug.emotecraft"));

        // A kiss distance of 5 is above the 2.15 maximum and a hug distance of 0.1 is below the
        // 0.65 minimum, so each falls back to 1.5 with its own warning. The broken vinculos.json
        // makes that whole file fall back to defaults.
        c.file("config/nixu-kiss/boda.json", "{\"distanciaMaximaBeso\": 5, \"distanciaMaximaAbrazo\": 0.1}");
        c.file("config/nixu-kiss/vinculos.json", "{\"anillosDeCompromiso\": tru");
        String out = c.runWithLog("join Ana", "join Bea 2.1 64 0.5", "Ana /kiss", "Ana /hug");
        has(out, "[Ana] Poneos en la misma dimensión y a 1.5 bloques o menos para besaros.",
                "[Ana] Poneos en la misma dimensión y a 1.5 bloques o menos para abrazaros.");
        assertTrue(out.contains("WARN Nixu Kiss - distanciaMaximaBeso debe estar entre 0.65 y 2.15; se usará 1.5.")
                && out.contains("WARN Nixu Kiss - distanciaMaximaAbrazo debe estar entre 0.65 y 1.9; se usará 1.5.")
                && out.contains("vinculos.json; se usarán los valores por defecto."), out);
        // A distance written as text: the whole file falls back, and the server still starts.
        c.file("config/nixu-kiss/boda.json", "{\"distanciaMaximaBeso\": \"lejos\"}");
        out = c.runWithLog("join Ana", "join Bea 2.1 64 0.5", "Ana /kiss");
        has(out, "[Ana] Poneos en la misma dimensión y a 1.5 bloques o menos para besaros.");
        assertTrue(out.contains("boda.json; se usarán los valores por defecto."), out);

        // A second console with emote install off creates no emotes folder, so blow kiss is
        // missing. The kiss still works, with a warning and no emote line.
        Console off = married().file("config/nixu-kiss/emotes.json", "{\"instalarEmotes\": false}");
        out = off.runWithLog("join Ana", "join Bea 1.5 64 0.5", "Ana /kiss");
        assertFalse(Files.exists(off.game.resolve("emotes")));
        assertTrue(out.contains("WARN Nixu Kiss - Emotecraft no tiene el emote «blow kiss»; ese gesto no se animará."), out);
        has(out, "[Ana] You kiss Bea.");
        lacks(out, "* emote");
    }

    @Test
    void emotecraftPlaysEmotesAndSendsFacingPackets() {
        // Ana's plain /kiss plays blow kiss for Ana only, /kiss together adds Bea's blow kiss, and
        // Bea's /hug together plays Hug on both.
        String out = married().run("join Ana", "join Bea 1.5 64 0.5", "join Cy 5 64 5",
                "Ana /kiss", "wait 60", "Ana /kiss together", "wait 60", "Bea /hug together");
        // Ana (id 1) turns to yaw -90 (towards +x) for 60 ticks, Bea (id 2) to yaw 90; every viewer is told.
        has(out, "* emote Ana plays blow kiss", "* emote Ana stops", "-> Cy nixu_kiss:facing 01c2b400003c",
                "-> Cy nixu_kiss:facing 0242b400003c", "* emote Bea plays Hug", "* emote Ana plays Hug");
        // Output up to Ana's first emote stop covers only the plain /kiss, where Bea plays
        // nothing.
        String plain = out.substring(0, out.indexOf("* emote Ana stops"));
        lacks(plain, "* emote Bea plays");
        // Bea plays blow kiss only once, during /kiss together.
        assertEquals(1, count(out, "* emote Bea plays blow kiss"), out);
    }
}
