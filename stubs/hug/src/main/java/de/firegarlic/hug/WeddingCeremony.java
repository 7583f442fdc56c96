// Stand-in for Hug & Marry's WeddingCeremony (not the real mod): after /marry accept the couple seals the wedding with a kiss.
package de.firegarlic.hug;

import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.ItemStack;

public final class WeddingCeremony {
    private static final Map<UUID, Ceremony> CEREMONIES = new HashMap<>(); // both players -> their ceremony

    private record Ceremony(UUID proposer, UUID partner, int startTick) {}

    private WeddingCeremony() {}

    static boolean begin(MinecraftServer server, MarriageManager mm, ServerPlayer proposer, ServerPlayer partner) {
        if (mm.isMarried(proposer.getUUID()) || mm.isMarried(partner.getUUID())
                || CEREMONIES.containsKey(proposer.getUUID()) || CEREMONIES.containsKey(partner.getUUID())) {
            HugCommands.tell(partner, "One of you is already married or in a ceremony.");
            return false;
        }
        Ceremony ceremony = new Ceremony(proposer.getUUID(), partner.getUUID(), server.getTickCount());
        CEREMONIES.put(proposer.getUUID(), ceremony);
        CEREMONIES.put(partner.getUUID(), ceremony);
        String text = "The wedding of " + HugCommands.name(proposer) + " and " + HugCommands.name(partner)
                + " has begun. Kiss (/kiss) to say yes!";
        HugCommands.tell(proposer, text);
        HugCommands.tell(partner, text);
        return true;
    }

    static boolean cancel(MinecraftServer server, UUID player) {
        Ceremony ceremony = CEREMONIES.get(player);
        if (ceremony == null) return false;
        end(ceremony);
        for (UUID id : new UUID[] {ceremony.proposer(), ceremony.partner()}) {
            ServerPlayer online = server.getPlayerList().getPlayer(id);
            if (online != null) HugCommands.tell(online, "The wedding was called off.");
        }
        return true;
    }

    public static boolean tryCeremonyKiss(CommandContext<CommandSourceStack> ctx, MarriageManager mm) {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayer();
        Ceremony ceremony = player == null ? null : CEREMONIES.get(player.getUUID());
        if (ceremony == null) return false;
        kiss(source.getServer(), mm, player, (source.getServer().getTickCount() - ceremony.startTick()) / 20 + "s");
        return true;
    }

    private static void kiss(MinecraftServer server, MarriageManager mm, ServerPlayer command, String duration) {
        Ceremony ceremony = CEREMONIES.get(command.getUUID());
        if (ceremony == null) return;
        ServerPlayer proposer = server.getPlayerList().getPlayer(ceremony.proposer());
        ServerPlayer partner = server.getPlayerList().getPlayer(ceremony.partner());
        if (proposer == null || partner == null) {
            HugCommands.tell(command, "Both of you must be online for the wedding kiss.");
            return;
        }
        ItemStack ring = WeddingRings.takeProposalRing(SlotAccess.forEquipmentSlot(proposer, EquipmentSlot.MAINHAND));
        end(ceremony);
        if (!mm.marry(proposer, partner)) {
            HugCommands.tell(command, "The wedding failed: one of you is already married.");
            return;
        }
        String text = HugCommands.name(proposer) + " and " + HugCommands.name(partner) + " are now married (ceremony: "
                + duration + (ring.isEmpty() ? "" : ", ring: " + ring.getHoverName().getString()) + ").";
        HugCommands.tell(proposer, text);
        HugCommands.tell(partner, text);
    }

    private static void end(Ceremony ceremony) {
        CEREMONIES.remove(ceremony.proposer());
        CEREMONIES.remove(ceremony.partner());
    }
}
