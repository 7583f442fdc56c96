// Stand-in for Hug & Marry's WeddingTeleport (not the real mod): /marry tp asks the spouse, who accepts or declines.
package de.firegarlic.hug;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WeddingTeleport {
    private static final Map<UUID, UUID> REQUESTS = new HashMap<>(); // spouse asked -> asker

    private WeddingTeleport() {}

    public static int request(CommandContext<CommandSourceStack> ctx, MarriageManager mm) throws CommandSyntaxException {
        ServerPlayer asker = ctx.getSource().getPlayerOrException();
        UUID spouseId = mm.getPartner(asker.getUUID());
        ServerPlayer spouse = HugCommands.online(ctx, spouseId);
        if (spouse == null) {
            return HugCommands.fail(asker, spouseId == null ? "You are not married." : "Your spouse is not online.");
        }
        REQUESTS.put(spouseId, asker.getUUID());
        spouse.sendSystemMessage(Component.literal(HugCommands.name(asker) + " wants to teleport to you. ")
                .append(HugCommands.button("[accept]", "/marry tp accept")).append(Component.literal(" "))
                .append(HugCommands.button("[decline]", "/marry tp decline")));
        HugCommands.tell(asker, "Teleport request sent to " + HugCommands.name(spouse) + ".");
        return 1;
    }

    public static int respond(CommandContext<CommandSourceStack> ctx, MarriageManager mm, boolean accepted, String label)
            throws CommandSyntaxException {
        ServerPlayer spouse = ctx.getSource().getPlayerOrException();
        UUID askerId = REQUESTS.remove(spouse.getUUID());
        ServerPlayer asker = HugCommands.online(ctx, askerId);
        if (asker == null || !mm.areMarried(spouse.getUUID(), askerId)) {
            return HugCommands.fail(spouse, "There is no teleport request to answer.");
        }
        if (accepted && !asker.teleportTo(spouse.level(), spouse.getX() + 1, spouse.getY(), spouse.getZ(), Set.of(),
                asker.getYRot(), asker.getXRot(), false)) {
            return HugCommands.fail(spouse, "The teleport failed.");
        }
        HugCommands.tell(asker, HugCommands.name(spouse) + " " + label + " your teleport request.");
        HugCommands.tell(spouse, "Teleport request " + label + ".");
        return 1;
    }
}
