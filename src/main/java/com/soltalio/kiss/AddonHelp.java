/*
 * Registers the /nixukiss command tree with Brigadier and prints its help pages as chat messages.
 * The bare command and its "help" literal both show an index of clickable links to three
 * sub-pages. The "give anillo|collar <jugador>" branch needs gamemaster permission and hands off
 * to CeremonyItems.giveCatalyst, passing true for the ring and false for the necklace. Each page
 * reads LinkOptions or BodaConfig when it runs, so its text follows the current settings, and
 * builds its lines through three small formatting helpers.
 */
package com.soltalio.kiss;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /nixukiss} help hierarchy.
 */
public final class AddonHelp {
    /**
     * The constructor is private because the class holds only static members and is never
     * instantiated.
     */
    private AddonHelp() {
    }

    /**
     * Builds a single root literal. Only the "give" branch has a permission check, so every help
     * page is open to anyone who can run commands. The root and "help" both run overview, so the
     * two spellings print the same index.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("nixukiss")
                .executes(context -> overview(context.getSource()))
                .then(Commands.literal("give")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("anillo")
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(context -> CeremonyItems.giveCatalyst(context.getSource(),
                                                EntityArgument.getPlayer(context, "jugador"), true))))
                        .then(Commands.literal("collar")
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(context -> CeremonyItems.giveCatalyst(context.getSource(),
                                                EntityArgument.getPlayer(context, "jugador"), false))))
                )
                .then(Commands.literal("help")
                        .executes(context -> overview(context.getSource()))
                        .then(Commands.literal("abrazos")
                                .executes(context -> hugs(context.getSource())))
                        .then(Commands.literal("amistad")
                                .executes(context -> friends(context.getSource())))
                        .then(Commands.literal("boda")
                                .executes(context -> wedding(context.getSource())))));
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, such as
     * the server console. Brigadier then reports a failure and no lines are sent. Each page
     * returns 1 as its success count.
     */
    private static int overview(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        heading(player, "Guía de Nixu Kiss");
        command(player, "/nixukiss help abrazos",
                "Abrazos de cónyuges y de amigos.", "/nixukiss help abrazos");
        command(player, "/nixukiss help amistad",
                "Invitaciones, collar, Pacto de Aventuras y viajes.", "/nixukiss help amistad");
        command(player, "/nixukiss help boda",
                "Compromiso, votos, ceremonia y besos.", "/nixukiss help boda");
        return 1;
    }

    private static int hugs(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        heading(player, "Abrazos");
        command(player, "/hug together", "Abrazo sincronizado con tu cónyuge.", "/hug together");
        command(player, "/hug friends [jugador]",
                "Abrazo con estrellas entre amigos que no estén casados.", "/hug friends");
        // The distance is read from BodaConfig.current() each time the page is shown, so a reload
        // changes the text right away. A default of 1.5 prints as "1.5 bloques".
        line(player, "La distancia máxima del abrazo es de "
                + BodaConfig.current().distanciaMaximaAbrazo() + " bloques.");
        return 1;
    }

    private static int friends(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Options are read once per page so that every line of that page is built from the same
        // snapshot.
        LinkOptions options = LinkOptions.current();
        heading(player, "Amistad y Pacto de Aventuras");
        line(player, "Hasta diez amigos, con un único mejor amigo. "
                + "Un matrimonio o compromiso excluye el pacto.");
        command(player, "/friends", "Muestra tu lista de amigos.", "/friends");
        // The suggestion ends with a space, so clicking it leaves the cursor ready for a player
        // name.
        command(player, "/friends <jugador>", "Invita a un jugador a ser tu amigo.", "/friends ");
        command(player, "/friends accept · /friends decline",
                "Responde a una invitación.", "/friends accept");
        // The description has three cases. If necklaces are not required, the text is plain. If
        // they are required and canEngrave(false) holds, it gives the anvil-rename instruction.
        // Otherwise it points to the admin-given necklace. canEngrave is asked with false here and
        // with true on the ring page.
        command(player, "/friends best <jugador>",
                options.necklacesRequired()
                        ? (options.canEngrave(false)
                        ? "Renombra el objeto base en el yunque como «Collar de la Amistad» y sostenlo para solicitar el pacto."
                        : "Solicita el pacto sosteniendo el Collar de la Amistad que entrega un administrador.")
                        : "Solicita el Pacto de Aventuras a un amigo.",
                "/friends best ");
        command(player, "/friends yes · /hug friends",
                options.necklacesRequired()
                        ? "Confirmad el pacto y selladlo con un abrazo, cada uno con su collar en la mano."
                        : "Confirmad el pacto y selladlo con un abrazo.",
                "/friends yes");
        command(player, "/friends cancel", "Cancela un pacto pendiente.", "/friends cancel");
        // The teleport line appears only when the option is enabled, so the page never advertises
        // a command that is turned off.
        if (options.teletransporteMejoresAmigos()) {
            command(player, "/friends tp",
                    "Pide viajar a tu mejor amigo. Esa persona responde con /friends tp accept o /friends tp decline.",
                    "/friends tp");
        }
        command(player, "/friends break <jugador>",
                "Rompe esa amistad o ese pacto.", "/friends break ");
        command(player, "/friends notify", "Activa o desactiva los avisos de llegada de tu mejor amigo.",
                "/friends notify");
        return 1;
    }

    private static int wedding(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        LinkOptions options = LinkOptions.current();
        heading(player, "Compromiso y boda");
        // This follows the same three-way choice as the necklace line on the friends page, driven
        // by ringsRequired and canEngrave(true).
        command(player, "/marry <jugador> · /marry accept",
                options.ringsRequired()
                        ? (options.canEngrave(true)
                        ? "Renombra el objeto base en el yunque como «Anillo de Compromiso» y sostenlo para proponer matrimonio."
                        : "Haz la propuesta con el Anillo de Compromiso que entrega un administrador.")
                        : "Envía una propuesta y acepta el compromiso.",
                "/marry ");
        command(player, "/marry boda", "Inicia la ceremonia con tu prometido o prometida.", "/marry boda");
        command(player, "/marry si", "Confirma tus votos cuando te toque.", "/marry si");
        command(player, "/kiss", "Da un beso individual.", "/kiss");
        command(player, "/kiss together",
                "Sella la boda con un beso. Puedes usarlo también con tu pareja.",
                "/kiss together");
        command(player, "/marry deny", "Rechaza una propuesta o cancela una ceremonia en curso.",
                "/marry deny");
        command(player, "/marry compromiso terminar", "Da por terminado el compromiso.",
                "/marry compromiso terminar");
        if (options.teletransporteParejas()) {
            command(player, "/marry tp",
                    "Pide viajar a tu cónyuge. Esa persona responde con /marry tp accept o /marry tp decline.",
                    "/marry tp");
        }
        return 1;
    }

    /**
     * Headings are gold, while plain lines and descriptions are gray, which keeps the pages
     * visually consistent.
     */
    private static void heading(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.GOLD));
    }

    private static void line(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }

    /**
     * The command text is shown in aqua with a SuggestCommand click event, which fills the chat
     * box with suggest instead of running it. The description is appended after " · ".
     */
    private static void command(ServerPlayer player, String command, String text, String suggest) {
        player.sendSystemMessage(Component.literal(command)
                .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent.SuggestCommand(suggest)))
                .append(Component.literal(" · " + text).withStyle(ChatFormatting.GRAY)));
    }
}
