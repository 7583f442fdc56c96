/*
 * Lets two linked players ask for, and then accept, a teleport that brings the requester to the
 * partner's side, through a "tp" subcommand with accept and decline. The request handler stores a
 * pending entry keyed by the command root and the recipient. The answer handler consumes that
 * entry, and tick drops entries whose expiry tick has passed. All three share the static REQUESTS
 * map, so clear empties every root at once. The partner lookup is passed in on each call, and the
 * link is checked again in both directions at acceptance, so a link broken while a request waits
 * closes the request instead of teleporting.
 */
package com.soltalio.kiss;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PartnerTravel {
    private record Key(String root, UUID recipient) {}
    private record Request(UUID proposer, int expires) {}
    /**
     * Holds at most one pending request per recipient per command root; the value keeps who asked
     * and the server tick at which the request lapses.
     */
    private static final Map<Key, Request> REQUESTS = new HashMap<>();
    /**
     * Candidate landing spots 1.25 blocks from the anchor along +x, -x, +z and -z, tried in that
     * order, so the +x side wins when several are free.
     */
    private static final List<Vec3> OFFSETS = List.of(new Vec3(1.25, 0, 0), new Vec3(-1.25, 0, 0),
            new Vec3(0, 0, 1.25), new Vec3(0, 0, -1.25));
    private PartnerTravel() {}

    /**
     * Enabled is read on every execution, so toggling it takes effect without rebuilding the tree.
     * Decline skips that check, so a pending request can still be refused or withdrawn while
     * travel is off. The root string also forms the request keys and the button commands, so those
     * buttons only reach this node if it is registered under that literal.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> command(String root,
            Function<UUID, UUID> partnerOf, BooleanSupplier enabled) {
        return Commands.literal("tp")
                .executes(context -> enabled.getAsBoolean()
                        ? request(context.getSource(), root, partnerOf)
                        : disabled(context.getSource()))
                .then(Commands.literal("accept")
                        .executes(context -> enabled.getAsBoolean()
                                ? answer(context.getSource(), root, partnerOf, true)
                                : disabled(context.getSource())))
                .then(Commands.literal("decline")
                        .executes(context -> answer(context.getSource(), root, partnerOf, false)));
    }

    private static int disabled(CommandSourceStack source) throws CommandSyntaxException {
        return tell(source.getPlayerOrException(), "El teletransporte de este vínculo está desactivado.", 0);
    }
    /**
     * Refuses when the player has no partner or is listed as their own partner. An offline partner
     * comes back as null and fails canTravel with the dimension message. A request is also refused
     * while one is pending in either direction, so two partners cannot hold crossing requests.
     */
    private static int request(CommandSourceStack source, String root, Function<UUID, UUID> partnerOf)
            throws CommandSyntaxException {
        ServerPlayer from = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID listedPartnerId = partnerOf.apply(from.getUUID());
        if (listedPartnerId == null || listedPartnerId.equals(from.getUUID())) {
            return tell(from, "Necesitas el vínculo correspondiente para solicitar un viaje.", 0);
        }
        ServerPlayer to = server.getPlayerList().getPlayer(listedPartnerId);
        if (!canTravel(from, to)) return tell(from,
                "Los dos debéis estar jugando en la misma dimensión.", 0);
        Key key = new Key(root, listedPartnerId);
        if (REQUESTS.containsKey(key)
                || REQUESTS.containsKey(new Key(root, from.getUUID()))) {
            return tell(from, "Ya hay una solicitud de viaje en curso.", 0);
        }
        // Expiry is the current tick plus 1200, which is one minute at the standard 20 ticks per
        // second.
        REQUESTS.put(key, new Request(from.getUUID(), server.getTickCount() + 1200));
        tell(to, from.getGameProfile().name() + " quiere viajar a tu lado.", 1);
        FriendCommands.buttons(to, "/" + root + " tp accept", "/" + root + " tp decline");
        return tell(from, "Solicitud de viaje enviada.", 1);
    }
    /**
     * On acceptance, only a successful teleport removes the pending entry; a failed dimension
     * check, no free landing spot or a refused teleport leaves it in place so the recipient can
     * accept again until it lapses.
     */
    private static int answer(CommandSourceStack source, String root, Function<UUID, UUID> partnerOf, boolean accept)
            throws CommandSyntaxException {
        ServerPlayer to = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID toId = to.getUUID();
        Key key = new Key(root, toId);
        Request request = REQUESTS.get(key);
        // Declining with nothing pending withdraws the player's own outgoing request.
        if (request == null && !accept) {
            UUID partnerId = partnerOf.apply(toId);
            if (partnerId != null && REQUESTS.remove(new Key(root, partnerId)) != null) {
                return tell(to, "Has retirado la solicitud.", 1);
            }
        }
        // An expired entry is reported as absent here but stays in the map until tick removes it.
        if (request == null || request.expires <= server.getTickCount()) {
            return tell(to, "No tienes una solicitud de viaje pendiente.", 0);
        }
        ServerPlayer proposer = server.getPlayerList().getPlayer(request.proposer);
        // Both directions are checked, so a partner lookup that now points elsewhere on either
        // side closes the request.
        boolean relationshipStillValid = request.proposer.equals(partnerOf.apply(toId))
                && toId.equals(partnerOf.apply(request.proposer));
        if (!accept || !relationshipStillValid) {
            REQUESTS.remove(key);
            if (proposer != null) tell(proposer, "La solicitud de viaje se ha cerrado.", 1);
            return tell(to, "La solicitud de viaje se ha cerrado.", accept ? 0 : 1);
        }
        // This also fails when the proposer has gone offline, since proposer is then null.
        if (!canTravel(to, proposer)) {
            return tell(to, "Para viajar, los dos debéis estar jugando en la misma dimensión.", 0);
        }
        Vec3 destination = findLanding(proposer, to);
        if (destination == null) {
            return tell(to, "Dejad un espacio seguro a tu lado y vuelve a aceptar.", 0);
        }
        // Moves the proposer into the recipient's level and keeps the proposer's own yaw and
        // pitch; the empty set makes the coordinates absolute.
        if (!proposer.teleportTo(to.level(), destination.x, destination.y, destination.z,
                Set.of(), proposer.getYRot(), proposer.getXRot(), false)) {
            return tell(to, "El viaje se ha interrumpido. Puedes volver a aceptar.", 0);
        }
        REQUESTS.remove(key);
        tell(proposer, "Has llegado junto a " + to.getGameProfile().name() + ".", 1);
        return tell(to, "Viaje completado.", 1);
    }
    /**
     * Both players must be alive, not spectating, not asleep, not riding anything and in the same
     * level object. A null second player fails first, so callers can pass an offline lookup
     * directly.
     */
    private static boolean canTravel(ServerPlayer one, ServerPlayer two) {
        return two != null && one.isAlive() && two.isAlive()
                && !one.isSpectator() && !two.isSpectator()
                && one.level() == two.level() && !one.isSleeping() && !two.isSleeping()
                && !one.isPassenger() && !two.isPassenger();
    }
    // Picks the first spot beside the anchor with free space, solid ground and no hazards.
    private static Vec3 findLanding(ServerPlayer mover, ServerPlayer anchor) {
        // The mover's current bounding box is shifted by the gap between the target and the mover,
        // so the checks use the mover's real size. For an anchor at (10.5, 64, 20.5), the first
        // target is (11.75, 64, 20.5), feetPos is (11, 64, 20) and supportPos is (11, 63, 20).
        ServerLevel level = anchor.level();
        for (Vec3 offset : OFFSETS) {
            Vec3 target = anchor.position().add(offset);
            AABB bounds = mover.getBoundingBox().move(target.subtract(mover.position()));
            BlockPos feetPos = BlockPos.containing(target);
            BlockPos supportPos = BlockPos.containing(target.add(0, -0.07, 0));
            BlockState feet = level.getBlockState(feetPos);
            BlockState support = level.getBlockState(supportPos);
            // The box lowered by 0.07 must hit some block collision, which is what counts as
            // ground. Fluid is rejected at feet and head height, and the listed blocks are
            // rejected at the feet or support position.
            if (level.hasChunkAt(feetPos)
                    && level.getWorldBorder().isWithinBounds(bounds)
                    && level.noCollision(mover, bounds)
                    && level.getBlockCollisions(mover, bounds.move(0, -0.07, 0))
                            .iterator().hasNext()
                    && level.getFluidState(feetPos).isEmpty()
                    && level.getFluidState(feetPos.above()).isEmpty()
                    && !feet.is(Blocks.FIRE) && !feet.is(Blocks.SOUL_FIRE)
                    && !feet.is(Blocks.POWDER_SNOW) && !support.is(Blocks.MAGMA_BLOCK)
                    && !support.is(Blocks.CAMPFIRE) && !support.is(Blocks.SOUL_CAMPFIRE)
                    && !support.is(Blocks.CACTUS) && !feet.is(Blocks.CACTUS)) return target;
        }
        // Null tells answer that every side was blocked.
        return null;
    }
    /**
     * Drops lapsed requests without telling either player.
     */
    static void tick(MinecraftServer server) {
        REQUESTS.values().removeIf(request -> request.expires <= server.getTickCount());
    }
    static void clear() { REQUESTS.clear(); }
    /**
     * The value returned by FriendCommands.reply becomes the command result.
     */
    private static int tell(ServerPlayer player, String text, int result) {
        return FriendCommands.reply(player, text, result);
    }
}
