/*
 * Extends the hug mod's command class by hooking into its static methods. When register returns,
 * it attaches a "together" literal to the existing kiss and hug nodes, adds Spanish-named marry
 * subcommands and registers the friend and help commands. Guards at the head of executeMarry,
 * executeHug, executeKiss and executeDeny can end a command early by setting a return value, while
 * hooks further inside swap the hug target, reject out-of-range actions or play extra effects. The
 * plain and "together" forms run the same shadowed handlers, and nixuKiss$isTogether tells them
 * apart by the name of the last parsed node.
 */
package com.soltalio.kiss.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.soltalio.kiss.AddonHelp;
import com.soltalio.kiss.CeremonyItems;
import com.soltalio.kiss.Engagements;
import com.soltalio.kiss.FriendCommands;
import com.soltalio.kiss.KissActions;
import com.soltalio.kiss.LinkOptions;
import com.soltalio.kiss.PartnerTravel;
import com.soltalio.kiss.SocialLinks;
import com.soltalio.kiss.WeddingCeremonies;

import de.firegarlic.hug.HugCommands;
import de.firegarlic.hug.HugDataStore;
import de.firegarlic.hug.HugServerConfig;
import de.firegarlic.hug.MarriageManager;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false because HugCommands and its method names belong to the hug mod rather than to
 * Minecraft, so they are not run through Minecraft's name mappings.
 */
@Mixin(value = HugCommands.class, remap = false)
abstract class HugCommandsMixin {

    /**
     * Runs at RETURN, so the root literals kiss, hug and marry that register built are already in
     * the dispatcher when getChild looks them up by name.
     */
    @Inject(method = "register", at = @At("RETURN"))
    private static void nixuKiss$registerSubcommands(CommandDispatcher<CommandSourceStack> dispatcher,
            MarriageManager marriageManager, HugDataStore hugDataStore, HugServerConfig hugConfig,
            CallbackInfo callback) {
        CommandNode<CommandSourceStack> kiss = dispatcher.getRoot().getChild("kiss");
        // "together" calls the shadowed executeKiss, so every executeKiss hook below also runs for
        // it and uses nixuKiss$isTogether to pick the married behaviour.
        kiss.addChild(Commands.literal("together")
                .executes(context -> executeKiss(context, marriageManager, hugConfig)).build());

        CommandNode<CommandSourceStack> hug = dispatcher.getRoot().getChild("hug");
        hug.addChild(Commands.literal("together")
                .executes(context -> executeHug(context, marriageManager, hugDataStore, hugConfig)).build());
        // FriendCommands.hugCommand returns a builder, which is built here and attached as another
        // child of hug.
        hug.addChild(FriendCommands.hugCommand(marriageManager, hugConfig).build());

        CommandNode<CommandSourceStack> marry = dispatcher.getRoot().getChild("marry");
        marry.addChild(Commands.literal("si")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // getPlayerOrException throws a CommandSyntaxException when the command comes
                    // from a non-player source such as the console.
                    return WeddingCeremonies.vow(source.getServer(), source.getPlayerOrException());
                }).build());
        marry.addChild(Commands.literal("boda")
                .executes(context -> Engagements.wedding(context.getSource(), marriageManager)).build());
        // Two branches: "terminar" cancels an engagement, while a player argument goes through the
        // shadowed executeMarry, so the nixuKiss$requireTwoPeople guard runs before the hug mod's
        // proposal logic.
        marry.addChild(Commands.literal("compromiso")
                .then(Commands.literal("terminar")
                        .executes(context -> Engagements.cancel(context.getSource())))
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> executeMarry(context, marriageManager)))
                .build());
        // Only add our own partner travel command when the hug mod does not ship its own
        if (FabricLoader.getInstance().getModContainer("hug")
                .flatMap(container -> container.findPath("de/firegarlic/hug/WeddingTeleport.class"))
                .isEmpty()) {
            // The partner lookup is passed as a method reference, and the travel option is passed
            // as a supplier that reads LinkOptions.current() when it is called, rather than as a
            // value fixed at registration.
            marry.addChild(PartnerTravel.command("marry", marriageManager::getPartner,
                    () -> LinkOptions.current().teletransporteParejas()).build());
        }
        // These calls run after the subcommands above are attached, and they use the same
        // dispatcher and marriage manager.
        SocialLinks.registerNames(marriageManager);
        FriendCommands.register(dispatcher, marriageManager);
        AddonHelp.register(dispatcher);
    }

    /**
     * Checks run in order and the first failure sends its message and returns 0, which cancels
     * executeMarry. If every check passes, no value is set and the original proposal runs. For
     * example, targeting yourself stops at the first check, even when Engagements.canPropose would
     * also fail.
     */
    @Inject(method = "executeMarry", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$requireTwoPeople(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager,
            CallbackInfoReturnable<Integer> callback) throws CommandSyntaxException {
        ServerPlayer source = context.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        // Identity comparison is enough here, because the source and the target both resolve to
        // the server's player objects.
        if (source == target) {
            source.sendSystemMessage(Component.literal("La ceremonia necesita a dos jugadores."));
            callback.setReturnValue(0);
        } else if (!SocialLinks.canStartMarriage(source.getUUID(), target.getUUID())) {
            source.sendSystemMessage(Component.literal("Para comprometeros, cerrad primero cualquier vínculo de mejores amigos."));
            callback.setReturnValue(0);
        } else if (!Engagements.canPropose(source)) {
            source.sendSystemMessage(Component.literal("Sostén el Anillo de Compromiso de la ceremonia. Consulta /nixukiss help boda."));
            callback.setReturnValue(0);
        }
    }

    /**
     * Fires just before executeAccept calls MarriageManager.marry. Both branches set a return
     * value, so the hug mod's marry call never runs from here and Engagements.accept decides the
     * outcome. require = 0 lets the mixin load even when this call site is not found. Ordinal 0
     * and ordinal 1 are the first and second ServerPlayer locals.
     */
    @Inject(method = "executeAccept", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/MarriageManager;marry(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/level/ServerPlayer;)Z"),
            require = 0, cancellable = true)
    private static void nixuKiss$beginWedding(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager,
            CallbackInfoReturnable<Integer> callback,
            @Local(ordinal = 0) ServerPlayer accepter,
            @Local(ordinal = 1) ServerPlayer proposer) {
        if (Engagements.accept(context.getSource().getServer(), marriageManager, proposer, accepter)) {
            // A successful acceptance also clears the hug mod's pending proposal aimed at the
            // accepter.
            clearProposalForTarget(accepter.getUUID());
            callback.setReturnValue(1);
        } else {
            callback.setReturnValue(0);
        }
    }

    /**
     * If WeddingCeremonies.cancel reports that it cancelled a ceremony for this player, the deny
     * counts as handled and returns 1. Otherwise the original deny logic runs.
     */
    @Inject(method = "executeDeny", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$cancelWedding(CommandContext<CommandSourceStack> context,
            CallbackInfoReturnable<Integer> callback) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        if (WeddingCeremonies.cancel(source.getServer(), source.getPlayerOrException())) {
            callback.setReturnValue(1);
        }
    }

    /**
     * Wraps the divorce call and still runs it. The returned UUID is the former partner, or null
     * when there was none, and it is passed back unchanged after the ceremony mementos of
     * whichever players are online are refreshed.
     */
    @WrapOperation(method = "executeDivorce", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/MarriageManager;divorce(Ljava/util/UUID;)Ljava/util/UUID;"), require = 0)
    private static UUID nixuKiss$retireWeddingMementos(MarriageManager marriageManager,
            UUID player, Operation<UUID> vanilla,
            @Local(argsOnly = true) CommandContext<CommandSourceStack> context) {
        UUID partner = vanilla.call(marriageManager, player);
        if (partner != null) {
            PlayerList players = context.getSource().getServer().getPlayerList();
            // PlayerList.getPlayer returns null for players who are offline, so each side is
            // refreshed only if that player is online.
            ServerPlayer self = players.getPlayer(player);
            ServerPlayer other = players.getPlayer(partner);
            if (self != null) {
                CeremonyItems.refreshMementos(self);
            }
            // Skips a second refresh when the stored partner resolves to the same player.
            if (other != null && other != self) {
                CeremonyItems.refreshMementos(other);
            }
        }
        return partner;
    }

    /**
     * Runs before the normal kiss. When WeddingCeremonies.handleKiss reports that a ceremony
     * consumed the kiss, the command returns 1 and the couple kiss is skipped.
     */
    @Inject(method = "executeKiss", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$handleWeddingKiss(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, HugServerConfig hugConfig,
            CallbackInfoReturnable<Integer> callback) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        if (WeddingCeremonies.handleKiss(source.getServer(), source.getPlayerOrException(),
                nixuKiss$isTogether(context))) {
            callback.setReturnValue(1);
        }
    }

    /**
     * Fires at the first spawnHeartCircle call, which comes after both players are resolved.
     * "together" hugs use marriedHug and plain hugs use allowHug. A rejection returns 0 before the
     * hearts spawn, and acceptance lets the original continue.
     */
    @Inject(method = "executeHug", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/HugCommands;spawnHeartCircle(Lnet/minecraft/server/level/ServerPlayer;)V",
            ordinal = 0), cancellable = true)
    private static void nixuKiss$playSuccessfulHug(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, HugDataStore hugDataStore, HugServerConfig hugConfig,
            CallbackInfoReturnable<Integer> callback, @Local(ordinal = 0) ServerPlayer cuddler,
            @Local(ordinal = 1) ServerPlayer partner) {
        boolean accepted = nixuKiss$isTogether(context)
                ? KissActions.marriedHug(cuddler, partner)
                : KissActions.allowHug(cuddler, partner);
        if (!accepted) {
            callback.setReturnValue(0);
        }
    }

    /**
     * Applies only to "together". The spouse must exist, must not be the player and must be
     * confirmed by areMarried. The spouse must then be online. Each failure sends a message and
     * returns 0 before executeHug searches for a target.
     */
    @Inject(method = "executeHug", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$requireSpouse(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, HugDataStore hugDataStore, HugServerConfig hugConfig,
            CallbackInfoReturnable<Integer> callback) throws CommandSyntaxException {
        if (!nixuKiss$isTogether(context)) {
            return;
        }
        CommandSourceStack source = context.getSource();
        ServerPlayer cuddler = source.getPlayerOrException();
        UUID partner = marriageManager.getPartner(cuddler.getUUID());
        if (partner == null || partner.equals(cuddler.getUUID())
                || !marriageManager.areMarried(cuddler.getUUID(), partner)) {
            cuddler.sendSystemMessage(Component.literal("/hug together es para abrazar a tu cónyuge."));
            callback.setReturnValue(0);
        } else if (source.getServer().getPlayerList().getPlayer(partner) == null) {
            cuddler.sendSystemMessage(Component.literal("Tu cónyuge debe estar conectado para abrazaros."));
            callback.setReturnValue(0);
        }
    }

    /**
     * For "together", the nearest-player search and its range are replaced by the online spouse.
     * The HEAD guard above has already rejected a missing, unmarried or offline spouse, so this
     * lookup finds a player. Plain hugs keep the original search.
     */
    @WrapOperation(method = "executeHug", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/HugCommands;findNearestPlayer(Lnet/minecraft/server/level/ServerPlayer;D)Lnet/minecraft/server/level/ServerPlayer;"))
    private static ServerPlayer nixuKiss$chooseSpouse(ServerPlayer source, double range,
            Operation<ServerPlayer> vanilla,
            @Local(argsOnly = true) CommandContext<CommandSourceStack> context,
            @Local(argsOnly = true) MarriageManager marriageManager) {
        if (!nixuKiss$isTogether(context)) {
            return vanilla.call(source, range);
        }
        return context.getSource().getServer().getPlayerList()
                .getPlayer(marriageManager.getPartner(source.getUUID()));
    }

    /**
     * INVOKE_ASSIGN fires right after partner() returns, once the kisser and partner locals are
     * set. KissActions.allowKiss can then reject the kiss with 0 before any effects.
     */
    @Inject(method = "executeKiss", at = @At(value = "INVOKE_ASSIGN",
            target = "Lde/firegarlic/hug/HugCommands$CoupleCommandTarget;partner()Lnet/minecraft/server/level/ServerPlayer;"),
            cancellable = true)
    private static void nixuKiss$checkKissRange(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, HugServerConfig hugConfig,
            CallbackInfoReturnable<Integer> callback, @Local(ordinal = 0) ServerPlayer kisser,
            @Local(ordinal = 1) ServerPlayer partner) {
        if (!KissActions.allowKiss(kisser, partner)) {
            callback.setReturnValue(0);
        }
    }

    /**
     * Not cancellable: it only adds KissActions.kiss, passing the "together" flag, at the first
     * heart spiral. By that point the range check above has already passed.
     */
    @Inject(method = "executeKiss", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/HugCommands;spawnHeartSpiral(Lnet/minecraft/server/level/ServerPlayer;)V",
            ordinal = 0))
    private static void nixuKiss$playSuccessfulKiss(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, HugServerConfig hugConfig,
            CallbackInfoReturnable<Integer> callback, @Local(ordinal = 0) ServerPlayer kisser,
            @Local(ordinal = 1) ServerPlayer partner) {
        KissActions.kiss(kisser, partner, nixuKiss$isTogether(context));
    }

    /**
     * KissActions.duringCeremony receives the "together" flag and a deferred call to the original
     * tryCeremonyKiss, and it decides the boolean that executeKiss sees. require = 0 lets the
     * mixin load without this call site.
     */
    @WrapOperation(method = "executeKiss", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/WeddingCeremony;tryCeremonyKiss(Lcom/mojang/brigadier/context/CommandContext;Lde/firegarlic/hug/MarriageManager;)Z"),
            require = 0)
    private static boolean nixuKiss$forwardCeremonyMode(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, Operation<Boolean> vanilla) {
        return KissActions.duringCeremony(nixuKiss$isTogether(context),
                () -> vanilla.call(context, marriageManager));
    }

    /**
     * The shadow bodies never run: at load time they stand for the hug mod's real private methods,
     * which is how the registration above can point new nodes at them.
     */
    @Shadow
    private static void clearProposalForTarget(UUID target) {
        throw new AssertionError();
    }

    @Shadow
    private static int executeKiss(CommandContext<CommandSourceStack> context, MarriageManager marriageManager,
            HugServerConfig hugConfig) throws CommandSyntaxException {
        throw new AssertionError();
    }

    @Shadow
    private static int executeMarry(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager) throws CommandSyntaxException {
        throw new AssertionError();
    }

    @Shadow
    private static int executeHug(CommandContext<CommandSourceStack> context, MarriageManager marriageManager,
            HugDataStore hugDataStore, HugServerConfig hugConfig) throws CommandSyntaxException {
        throw new AssertionError();
    }

    // True when the command was run through the "together" subcommand
    private static boolean nixuKiss$isTogether(CommandContext<CommandSourceStack> context) {
        // For "/hug together" or "/kiss together" the last parsed node is the "together" literal.
        // For the plain commands it is the root literal or an argument node, which gives false.
        return context.getNodes().getLast().getNode().getName().equals("together");
    }
}
