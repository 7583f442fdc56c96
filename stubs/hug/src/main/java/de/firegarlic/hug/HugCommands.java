// Stand-in for Hug & Marry's HugCommands (not the real mod): /hug, /kiss and /marry (proposal, accept, deny, divorce, tp).
package de.firegarlic.hug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class HugCommands {
    // hug.jar ships WeddingCeremony, WeddingRings and WeddingTeleport; hug-classic.jar does not.
    private static final boolean EXTRAS = HugCommands.class.getResource("WeddingCeremony.class") != null;
    private static final Map<UUID, UUID> PROPOSALS = new HashMap<>(); // target -> proposer

    record CoupleCommandTarget(ServerPlayer partner, String partnerName) {}

    private HugCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, MarriageManager mm,
            HugDataStore store, HugServerConfig config) {
        dispatcher.register(Commands.literal("hug").executes(c -> executeHug(c, mm, store, config)));
        dispatcher.register(Commands.literal("kiss").executes(c -> executeKiss(c, mm, config)));
        LiteralArgumentBuilder<CommandSourceStack> marry = Commands.literal("marry")
                .then(Commands.argument("target", EntityArgument.player()).executes(c -> executeMarry(c, mm)))
                .then(Commands.literal("accept").executes(c -> executeAccept(c, mm)))
                .then(Commands.literal("deny").executes(HugCommands::executeDeny))
                .then(Commands.literal("divorce").executes(c -> executeDivorce(c, mm)));
        if (EXTRAS) {
            marry.then(Commands.literal("tp").executes(c -> WeddingTeleport.request(c, mm))
                    .then(Commands.literal("accept").executes(c -> WeddingTeleport.respond(c, mm, true, "accepted")))
                    .then(Commands.literal("decline").executes(c -> WeddingTeleport.respond(c, mm, false, "declined"))));
        }
        dispatcher.register(marry);
    }

    private static int executeMarry(CommandContext<CommandSourceStack> ctx, MarriageManager mm) throws CommandSyntaxException {
        ServerPlayer proposer = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        if (proposer == target || mm.isMarried(proposer.getUUID()) || mm.isMarried(target.getUUID())) {
            return fail(proposer, "You cannot propose to them.");
        }
        PROPOSALS.put(target.getUUID(), proposer.getUUID());
        tell(proposer, "You proposed to " + name(target) + ".");
        target.sendSystemMessage(Component.literal(name(proposer) + " wants to marry you! ")
                .append(button("[accept]", "/marry accept")).append(Component.literal(" "))
                .append(button("[deny]", "/marry deny")));
        return 1;
    }

    private static int executeAccept(CommandContext<CommandSourceStack> ctx, MarriageManager mm) throws CommandSyntaxException {
        ServerPlayer accepter = ctx.getSource().getPlayerOrException();
        UUID proposerId = PROPOSALS.get(accepter.getUUID());
        ServerPlayer proposer = online(ctx, proposerId);
        if (proposer == null) return fail(accepter, "You have no proposal from an online player.");
        if (EXTRAS) {
            clearProposalForTarget(accepter.getUUID());
            return WeddingCeremony.begin(ctx.getSource().getServer(), mm, proposer, accepter) ? 1 : 0;
        }
        boolean married = mm.marry(proposer, accepter);
        clearProposalForTarget(accepter.getUUID());
        if (!married) return fail(accepter, "One of you is already married.");
        tell(proposer, name(accepter) + " said yes! You are now married.");
        tell(accepter, "You are now married to " + name(proposer) + ".");
        return 1;
    }

    private static int executeDeny(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (EXTRAS && WeddingCeremony.cancel(ctx.getSource().getServer(), player.getUUID())) return 1;
        UUID proposerId = PROPOSALS.get(player.getUUID());
        if (proposerId == null) return fail(player, "You have no proposal to deny.");
        clearProposalForTarget(player.getUUID());
        ServerPlayer proposer = online(ctx, proposerId);
        if (proposer != null) tell(proposer, name(player) + " declined your proposal.");
        tell(player, "Proposal declined.");
        return 1;
    }

    private static int executeDivorce(CommandContext<CommandSourceStack> ctx, MarriageManager mm) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        UUID former = mm.divorce(player.getUUID());
        if (former == null) return fail(player, "You are not married.");
        tell(player, "You are now divorced from " + mm.resolveName(ctx.getSource().getServer(), former) + ".");
        ServerPlayer other = online(ctx, former);
        if (other != null) tell(other, name(player) + " divorced you.");
        return 1;
    }

    private static int executeHug(CommandContext<CommandSourceStack> ctx, MarriageManager mm, HugDataStore store,
            HugServerConfig config) throws CommandSyntaxException {
        ServerPlayer cuddler = ctx.getSource().getPlayerOrException();
        ServerPlayer partner = findNearestPlayer(cuddler, config.getHugRange());
        if (partner == null) return fail(cuddler, "Nobody is close enough to hug.");
        spawnHeartCircle(cuddler);
        if (config.isHugRegenerationEnabled()) {
            cuddler.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
            partner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        }
        String who = (mm.areMarried(cuddler.getUUID(), partner.getUUID()) ? "your spouse " : "") + name(partner);
        tell(cuddler, "You hug " + who + " (hug #" + store.countHug(cuddler.getUUID()) + ").");
        tell(partner, name(cuddler) + " hugs you.");
        return 1;
    }

    private static int executeKiss(CommandContext<CommandSourceStack> ctx, MarriageManager mm, HugServerConfig config)
            throws CommandSyntaxException {
        ServerPlayer kisser = ctx.getSource().getPlayerOrException();
        if (EXTRAS && WeddingCeremony.tryCeremonyKiss(ctx, mm)) return 1;
        CoupleCommandTarget target = spouseOf(ctx, mm, kisser);
        if (target == null) return 0;
        ServerPlayer partner = target.partner();
        spawnHeartSpiral(kisser);
        tell(kisser, "You kiss " + target.partnerName() + ".");
        tell(partner, name(kisser) + " kisses you.");
        return 1;
    }

    // The kisser's online spouse, or null after telling the kisser why not.
    private static CoupleCommandTarget spouseOf(CommandContext<CommandSourceStack> ctx, MarriageManager mm, ServerPlayer player) {
        UUID id = mm.getPartner(player.getUUID());
        ServerPlayer spouse = online(ctx, id);
        if (spouse == null) {
            tell(player, id == null ? "You can only kiss your spouse." : "Your spouse is not online.");
            return null;
        }
        return new CoupleCommandTarget(spouse, name(spouse));
    }

    private static void clearProposalForTarget(UUID target) {
        PROPOSALS.remove(target);
    }

    private static ServerPlayer findNearestPlayer(ServerPlayer player, double range) {
        ServerPlayer nearest = null;
        double best = range * range;
        for (ServerPlayer other : player.level().players()) {
            if (other == player || !other.isAlive() || other.isSpectator()) continue;
            double distance = other.distanceToSqr(player);
            if (distance <= best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    private static void spawnHeartCircle(ServerPlayer player) {
        hearts(player, 1, 0);
    }

    private static void spawnHeartSpiral(ServerPlayer player) {
        hearts(player, 0.5, 0.5);
    }

    // One heart at each quarter around the player, each one `rise` higher than the last.
    private static void hearts(ServerPlayer player, double radius, double rise) {
        for (int i = 0; i < 4; i++) {
            player.level().sendParticles(ParticleTypes.HEART, player.getX() + radius * ((1 - i) % 2),
                    player.getY() + 1 + i * rise, player.getZ() + radius * ((2 - i) % 2), 1, 0, 0, 0, 0);
        }
    }

    static Component button(String text, String command) {
        return Component.literal(text).withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand(command)));
    }

    static ServerPlayer online(CommandContext<CommandSourceStack> ctx, UUID id) {
        return id == null ? null : ctx.getSource().getServer().getPlayerList().getPlayer(id);
    }

    static int fail(ServerPlayer player, String text) {
        tell(player, text);
        return 0;
    }

    static void tell(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    static String name(ServerPlayer player) {
        return player.getGameProfile().name();
    }
}
