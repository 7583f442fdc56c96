/*
 * Drives the server through console lines and checks what it prints. Each test gets a new game
 * folder from console() with the hug-classic, Trinkets and Emotecraft jars. It runs joins,
 * commands, moves and tick waits, then looks for whole printed lines with has, absent text with
 * lacks and exact repeats with count. FRIENDS and PACT are preambles that cat extends, and PACT
 * ends with the pact sealed. Tests that keep one Console either run it again to see what the world
 * folder kept, or write config files under it before the run.
 */
package com.soltalio.kiss;

import static com.soltalio.kiss.Console.count;
import static com.soltalio.kiss.Console.has;
import static com.soltalio.kiss.Console.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Jobs 8-12 of DESIGN.md: friends, the Pacto de Aventuras, friend hugs, travel and arrival notices. */
class FriendJobsTest {
    /**
     * Bea joins close enough to Ana for the distance checks to pass without a move;
     * friendHugOutsidePact shows x 10.5 failing that check and 1.5 passing it.
     */
    private static final String[] FRIENDS = {"join Ana", "join Bea 1.5 64 0.5", "Ana /friends Bea", "Bea /friends accept"};
    /**
     * Both players confirm before the hug, and the 60-tick wait equals the gesture length, so the
     * hug finishes and the pact is sealed when the preamble ends.
     */
    private static final String[] PACT = cat(FRIENDS, "Ana /friends best Bea", "Bea /friends accept",
            "Ana /friends yes", "Bea /friends yes", "Ana /hug friends", "wait 60");
    /**
     * pactSealsOnlyWhenTheHugAnimationEnds also cuts the transcript at this line's index to count
     * what came before the sealing.
     */
    private static final String SEALED = "[Ana] Oficiante: Ana y Bea acaban de sellar su Pacto de Aventuras. ¡Por muchas historias juntos!";

    /**
     * Each call makes a new temporary folder, so config and the relations store start empty; a
     * test keeps one Console when a second run must see the first run's files.
     */
    private static Console console() {
        return new Console(Console.HUG_CLASSIC, Console.TRINKETS, Console.EMOTECRAFT);
    }

    private static String[] cat(String[] first, String... more) {
        return Stream.concat(Stream.of(first), Stream.of(more)).toArray(String[]::new);
    }




    @Test
    void friendsInviteAnswerBreakExpireAndLimit() {
        // The first run walks the error paths: inviting oneself or an absent player, accepting
        // with nothing pending, a second inviter while one invitation waits, and an invitation
        // left for 1800 ticks, after which Bea's accept finds nothing pending.
        String out = console().run("join Ana", "join Bea 1.5 64 0.5", "join Cam 2.5 64 0.5",
                "Ana /friends", "Ana /friends Ana", "Ana /friends Zoe", "Ana /friends accept",
                "Ana /friends Bea", "Cam /friends Bea", "Bea /friends decline",
                "Ana /friends Bea", "wait 1800", "Bea /friends accept",
                "Ana /friends Bea", "Bea /friends accept", "Ana /friends", "Bea /friends",
                "Ana /friends break Cam", "Ana /friends break Bea", "Bea /friends");
        has(out, "[Ana] Amigos (0/10) · Usa /friends <jugador> para invitar.",
                "[Ana] Elige a otro jugador conectado.",
                "[Ana] No tienes una invitación de amistad pendiente.",
                "[Bea] Ana quiere añadirte como amigo.",
                "[Bea] [Aceptar] {run: /friends accept}  [Rechazar] {run: /friends decline}",
                "[Ana] Invitación enviada a Bea.",
                "[Cam] Esa persona ya tiene una invitación pendiente.",
                "[Ana] Bea ha rechazado la invitación.", "[Bea] Invitación rechazada.",
                "[Bea] No tienes una invitación de amistad pendiente.",
                "[Ana] Ana y Bea ya sois amigos.", "[Bea] Ana y Bea ya sois amigos.",
                "[Ana] Amigos (1/10) · Bea", "[Bea] Amigos (1/10) · Ana",
                "[Ana] Ese jugador no está en tu lista de amigos.",
                "[Bea] Se ha cerrado tu amistad con Ana.", "[Ana] Has quitado a Bea de tus amigos.",
                "[Bea] Amigos (0/10) · Usa /friends <jugador> para invitar.");
        // Eleven invitations wait at once: the eleventh acceptance and any later invitation meet the cap.
        String[] lines = Stream.of(Stream.of("join Ana"), IntStream.rangeClosed(0, 11).mapToObj(i -> "join P" + i),
                IntStream.rangeClosed(0, 10).mapToObj(i -> "Ana /friends P" + i),
                IntStream.rangeClosed(0, 10).mapToObj(i -> "P" + i + " /friends accept"),
                Stream.of("Ana /friends", "Ana /friends P11", "P11 /friends Ana")).flatMap(s -> s).toArray(String[]::new);
        // Twelve players join but only P0 to P10 are invited; P11 tests the cap from both sides,
        // as Ana's invitee and as inviter.
        out = console().run(lines);
        // Acceptances run in order, so P9's is the tenth friendship and P10's meets the cap
        // although its invitation was still pending.
        has(out, "[P9] Ana y P9 ya sois amigos.", "[P10] Uno de los dos ya tiene 10 amigos.",
                "[Ana] Amigos (10/10) · P0, P1, P2, P3, P4, P5, P6, P7, P8, P9",
                "[Ana] Uno de los dos ya tiene 10 amigos.", "[P11] Uno de los dos ya tiene 10 amigos.");
        lacks(out, "Ana y P10 ya sois amigos");
    }

    @Test
    void pactSealsOnlyWhenTheHugAnimationEnds() {
        var c = console();
        // Moving Bea to x 20.5 puts her beyond hug distance, so the next tick breaks the running
        // hug. Back in range, Bea's own /hug friends lands while Ana's hug runs, and the two waits
        // show the pact unsealed after 59 ticks and sealed after 60.
        String out = c.run(cat(FRIENDS, "join Cam 0.5 64 1.5", "Ana /friends best Cam", "Ana /friends yes",
                "Ana /friends best Bea", "Bea /friends accept", "Ana /friends cancel", "Bea /friends yes",
                "Ana /friends best Bea", "Bea /friends accept", "Ana /friends yes", "Ana /hug friends",
                "Bea /friends yes", "Ana /hug friends", "move Bea 20.5 64 0.5", "wait 1", "Ana /friends",
                "move Bea 1.5 64 0.5", "Ana /hug friends", "Bea /hug friends", "wait 59", "Ana /friends", "wait 1", "Ana /friends",
                "inv Bea", "Cam /friends Ana", "Ana /friends accept", "Cam /friends best Ana"));
        has(out, "[Ana] Añadíos como amigos antes de solicitar el pacto.",
                "[Ana] No tienes un Pacto de Aventuras pendiente.",
                "[Bea] Ana quiere sellar un Pacto de Aventuras contigo.",
                "[Bea] Oficiante: Hay gente con la que hasta perderse en una mina acaba siendo un buen plan.",
                "[Ana] ¿Queréis guardar un sitio en vuestras aventuras para el otro? Responded con /friends yes.",
                "[Bea] Se ha cancelado el Pacto de Aventuras.", "[Ana] Se ha cancelado el Pacto de Aventuras.",
                "[Bea] No tienes un Pacto de Aventuras pendiente.",
                "[Bea] Ana: Sí, guardo un sitio para ti.",
                "[Ana] Confirmad los dos con /friends yes antes del abrazo.",
                "[Ana] Oficiante: Acercaos. El pacto se sella con /hug friends.",
                "* emote Ana plays Hug", "* emote Bea plays Hug",
                "* effect Ana regeneration 40 1", "* effect Bea regeneration 40 1", SEALED,
                "[Ana] Amigos (1/10) · ✦ Bea", "[Ana] Cam y Ana ya sois amigos.",
                "[Cam] Cada persona puede tener un único mejor amigo.");
        // Neither the interrupted hug, the unfinished animation nor Bea's repeat during it sealed the pact.
        assertEquals(2, count(out.substring(0, out.indexOf(SEALED)), "[Ana] Amigos (1/10) · Bea\n"), out);
        // The regeneration effect appears exactly once, from the hug that ran its full length.
        assertEquals(1, count(out, "* effect Ana regeneration 40 1\n"), out);
        // The default necklace id names no registered item in this folder, so the memento falls
        // back to an amethyst shard.
        assertTrue(out.contains("[server] inv Bea mainhand: minecraft:amethyst_shard x1 \"Collar de la Amistad\" {nixu_memento:\"friendship\""), out);
        assertTrue(out.contains("lore: Ana y Bea | Pacto de Aventuras · "), out);
        // Whitespace is stripped so the pretty-printed store matches as one string; the best list
        // holds a single pair of the two players' ids.
        assertTrue(c.read("world/nixu-relaciones.json").replaceAll("\\s", "")
                .contains("\"best\":[{\"first\":\"b5818402-8af5-3f8b-8787-f636ab2dc42f\",\"second\":\"1d6ad2d6-9534-3cac-b82a-95a793dcf5ea\"}]"),
                c.read("world/nixu-relaciones.json"));
        // The interrupted hug (job 16) stopped the emotes and took back the facing on the clients.
        assertTrue(out.contains("-> Ana nixu_kiss:facing 010000000000"), out);
    }

    @Test
    void pactNecklaceRulesAndDialogueMigration() {
        // Naming minecraft:string as the necklace item makes necklaces required, since that item
        // exists. amistad.json gives a custom opening, an older hug line that names /friends hug,
        // and a blank closing.
        var c = console().file("config/nixu-kiss/vinculos.json", "{\"itemCollarAmistad\": \"minecraft:string\"}")
                .file("config/nixu-kiss/amistad.json", "{\"inicio\": \"¡{jugador} y {amigo}, bienvenidos!\","
                        + " \"abrazo\": \"Oficiante: Sostened vuestros collares y acercaos. El pacto se sella con /friends hug.\","
                        + " \"cierre\": \"\"}");
        // The anvil rename is what marks the held string as a ceremony necklace. A string merely
        // held under that name is refused at the hug, and only after another rename does the hug
        // run and seal the pact.
        String out = c.run(cat(FRIENDS, "Ana /friends Bea", "Ana /friends best Bea",
                "hold Ana minecraft:string", "anvil Ana Collar de la Amistad", "Ana /friends best Bea",
                "Bea /friends accept", "/nixukiss give collar Bea", "Bea /friends accept",
                "Ana /friends yes", "Bea /friends yes", "hold Ana minecraft:string Collar de la Amistad",
                "Ana /hug friends", "hold Ana minecraft:string", "anvil Ana Collar de la Amistad",
                "Ana /hug friends", "wait 60", "Ana /friends", "inv Ana"));
        has(out, "[Ana] Ya sois amigos.",
                "[Ana] Quien invita debe sostener un Collar de la Amistad de la ceremonia. Consulta /nixukiss help amistad.",
                "[Bea] Sostén tu Collar de la Amistad de la ceremonia para aceptar.",
                "[server] Entregaste «Collar de la Amistad» a Bea.",
                "[Bea] ¡Ana y Bea, bienvenidos!",
                "[Bea] Oficiante: Sostened vuestros collares de la ceremonia. Acercaos. El pacto se sella con /hug friends.",
                "[Ana] Los dos debéis sostener vuestro Collar de la Amistad de la ceremonia.",
                "[Ana] Amigos (1/10) · ✦ Bea");
        // The blank closing line is silenced; the catalyst in hand became the memento.
        lacks(out, "acaban de sellar");
        // The memento keeps the configured item, minecraft:string, with the friendship tag.
        assertTrue(out.contains("[server] inv Ana mainhand: minecraft:string x1 \"Collar de la Amistad\" {nixu_memento:\"friendship\""), out);
        // The file is saved back. The old hug line becomes the template with {requisitoCollares},
        // which printed above as the necklace sentence, while the custom opening stays as written.
        String saved = c.read("config/nixu-kiss/amistad.json");
        assertTrue(saved.contains("\"abrazo\": \"Oficiante: {requisitoCollares}Acercaos. El pacto se sella con /hug friends.\"")
                && saved.contains("\"inicio\": \"¡{jugador} y {amigo}, bienvenidos!\""), saved);
    }

    @Test
    void friendHugOutsidePact() {
        // Cam is connected but not a friend, and Zoe is not connected. With no name given, the hug
        // goes to Bea, Ana's only friend, once she is back within 1.5 blocks.
        String out = console().run(cat(FRIENDS, "join Cam 0.5 64 1.5", "Ana /hug friends Cam", "Ana /hug friends Zoe",
                "move Bea 10.5 64 0.5", "Ana /hug friends Bea", "move Bea 1.5 64 0.5", "Ana /hug friends", "wait 60"));
        has(out, "[Ana] El abrazo de amistad es para tus amigos conectados.",
                "* emote Ana plays Hug", "* emote Bea plays Hug",
                "[Ana] Poneos en la misma dimensión y a 1.5 bloques o menos para abrazaros.",
                "* effect Ana regeneration 40 1", "* effect Bea regeneration 40 1");
        // Cam plays no emote for the refused hug, and this hug outside a pact prints no pact text.
        lacks(out, "* emote Cam", "Pacto de Aventuras");
    }

    @Test
    void travelBetweenBestFriendsAndSpouses() {
        // Bea's first accept comes before any request. The four stone blocks fill every side of
        // Bea's block at y 64, so her next accept asks for room and keeps the request. Clearing
        // the block at x 11 then lets the following accept place Ana beside her.
        String out = console().run(cat(PACT, "Bea /friends tp accept", "Ana /friends tp", "Ana /friends tp",
                "Ana /friends tp decline", "move Bea 10.5 64 10.5", "Ana /friends tp",
                "block 11 64 10 minecraft:stone", "block 9 64 10 minecraft:stone",
                "block 10 64 11 minecraft:stone", "block 10 64 9 minecraft:stone", "Bea /friends tp accept",
                "block 11 64 10 minecraft:air", "Bea /friends tp accept", "Bea /friends tp accept"));
        has(out, SEALED, "[Bea] No tienes una solicitud de viaje pendiente.",
                "[Bea] Ana quiere viajar a tu lado.",
                "[Bea] [Aceptar] {run: /friends tp accept}  [Rechazar] {run: /friends tp decline}",
                "[Ana] Solicitud de viaje enviada.", "[Ana] Ya hay una solicitud de viaje en curso.",
                "[Ana] Has retirado la solicitud.",
                "[Bea] Dejad un espacio seguro a tu lado y vuelve a aceptar.",
                "* teleport Ana to 11.75 64.00 10.50 overworld",
                "[Ana] Has llegado junto a Bea.", "[Bea] Viaje completado.");
        // Before the request and after the completed trip, which used it up.
        assertEquals(2, count(out, "[Bea] No tienes una solicitud de viaje pendiente.\n"), out);
        // A new folder with best-friend travel switched off refuses both the request and the
        // accept.
        out = console().file("config/nixu-kiss/vinculos.json", "{\"teletransporteMejoresAmigos\": false}")
                .run(cat(PACT, "Ana /friends tp", "Bea /friends tp accept"));
        has(out, SEALED, "[Ana] El teletransporte de este vínculo está desactivado.",
                "[Bea] El teletransporte de este vínculo está desactivado.");
        // hug-classic has no WeddingTeleport: /marry tp is the mod's PartnerTravel.
        out = console().run("join Ana", "join Bea 1.5 64 0.5", "join Cam 0.5 64 1.5", "Ana /marry Bea", "Bea /marry accept",
                "Ana /marry boda", "Ana /marry si", "Bea /marry si", "Ana /kiss together", "wait 60",
                "Cam /marry tp", "Ana /friends Cam", "Cam /friends accept", "Ana /hug friends Cam", "Cam /hug friends Ana",
                "move Bea 50.5 64 50.5", "Ana /marry tp", "Bea /marry tp accept");
        // Cam has no marriage to travel on. The friend hug is refused from both sides of the
        // marriage, with one message for the married player and another for the single friend, and
        // /marry tp still brings Ana beside Bea.
        has(out, "[Cam] Necesitas el vínculo correspondiente para solicitar un viaje.",
                "[Ana] /hug friends está reservado a amigos que no estén casados.",
                "[Cam] Ese amigo está casado. Podéis usar el abrazo con estrellas cuando ambos estéis solteros.",
                "[Bea] [Aceptar] {run: /marry tp accept}  [Rechazar] {run: /marry tp decline}",
                "* teleport Ana to 51.75 64.00 50.50 overworld", "[Ana] Has llegado junto a Bea.");
    }

    @Test
    void arrivalNoticesAndLinksSurviveRestart() throws IOException {
        var c = console();
        // Bea turns notices on, off and on again between Ana's two rejoins, so only the first
        // rejoin is announced; Bea's own rejoin at the end checks Ana's side.
        String out = c.run(cat(PACT, "Bea /friends notify", "leave Ana", "join Ana", "Bea /friends notify",
                "leave Ana", "join Ana", "Bea /friends notify", "leave Bea", "join Bea"));
        has(out, SEALED, "[Bea] Avisos de llegada activados.", "[Bea] Avisos de llegada desactivados.");
        assertEquals(1, count(out, "[Bea] ✦ Tu mejor amigo, Ana, acaba de entrar.\n"), out);
        // Only the best friend who opted in is told; Ana did not.
        lacks(out, "[Ana] ✦ Tu mejor amigo");
        // The second start on the same folder keeps the pact and Bea's last setting, which was on:
        // Ana's join is announced, and the toggle now turns notices off.
        out = c.run("join Bea", "join Ana", "Ana /friends", "Bea /friends", "Bea /friends notify");
        has(out, "[Bea] ✦ Tu mejor amigo, Ana, acaba de entrar.", "[Ana] Amigos (1/10) · ✦ Bea",
                "[Bea] Amigos (1/10) · ✦ Ana", "[Bea] Avisos de llegada desactivados.");
        // A full disk fails Gson's write of a store larger than the writers' buffers: the save reports it.
        c.file("world/nixu-relaciones.json", "{\"friends\": [" + String.join(",", IntStream.range(0, 300)
                .mapToObj(i -> "{\"first\": \"" + UUID.randomUUID() + "\", \"second\": \"" + UUID.randomUUID() + "\"}")
                .toList()) + "]}");
        // The save writes through world/nixu-relaciones.json.tmp, here a link to /dev/full, where
        // writes fail for lack of space.
        Files.createSymbolicLink(c.game.resolve("world/nixu-relaciones.json.tmp"), Path.of("/dev/full"));
        out = c.run("join Ana", "Ana /friends notify");
        has(out, "[Ana] No se pudo guardar la preferencia.");
        // The failure reaches the player as the command's own message, and no text containing
        // unexpected error is printed.
        lacks(out, "unexpected error");
    }
}
