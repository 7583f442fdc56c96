/*
 * Recognises, marks and hands out ceremony jewellery and the keepsakes given after a wedding or
 * friendship pact, all through string keys in each stack's custom-data tag. giveCatalyst and
 * engrave mark a configured item as a ceremony ring or necklace, and ringHand and necklaceHand
 * later look for such a marked stack in a hand so a ceremony can use it. awardWedding and
 * awardFriendship build one keepsake per player carrying both UUIDs and a link epoch from
 * SocialLinks. refreshMementos compares that epoch with the current one and swaps stale keepsakes
 * for decorative copies. Settings are read fresh from LinkOptions.current() on each call.
 */
package com.soltalio.kiss;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Identifica, otorga y conserva los recuerdos NBT de bodas y amistades.
 */
public final class CeremonyItems {
    static final String RING_NAME = "Anillo de Compromiso";
    static final String NECKLACE_NAME = "Collar de la Amistad";
    /**
     * Custom-data key whose value "ring" or "necklace" marks a stack as ceremony jewellery;
     * markCatalyst writes it.
     */
    private static final String CEREMONY_ITEM = "nixu_ceremony_item";
    /**
     * Older marker key, still accepted by hand when engraving is allowed for that kind;
     * markCatalyst removes it when it re-marks a stack.
     */
    private static final String OLD_CRAFTED = "nixu_ceremony_crafted";
    /**
     * Older necklace key: "unbound" still counts as a ceremony necklace in hand, while "bound"
     * blocks engraving and makes inactiveReplacement treat the stack as a friendship keepsake.
     */
    private static final String OLD_NECKLACE = "nixu_kiss_necklace";
    /**
     * This item gets the friendship-necklace model when marked, and together with a "bound"
     * OLD_NECKLACE value it identifies old keepsake necklaces.
     */
    private static final Identifier NECKLACE = Identifier.fromNamespaceAndPath("jewelry", "sapphire_necklace");
    /**
     * Two-digit day and month, then the year, joined by slashes.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    /**
     * Keepsake dates use this fixed zone instead of the server default, so the printed day does
     * not depend on the host's timezone.
     */
    private static final ZoneId CEREMONY_ZONE = ZoneId.of("Europe/Madrid");

    private CeremonyItems() {
    }

    static InteractionHand ringHand(ServerPlayer player) {
        return hand(player, LinkOptions.current().ringItem(), true);
    }

    static InteractionHand necklaceHand(ServerPlayer player) {
        return hand(player, LinkOptions.current().necklaceItem(), false);
    }

    /**
     * Checks the main hand, then the off hand, in enum order. It returns the first hand holding a
     * single configured item that has exactly the expected plain-text name, is not a keepsake and
     * carries a current or accepted legacy marker. It returns null when the item is not configured
     * or no hand matches. A stack of two fails the count check, and name styling is ignored
     * because only getString() is compared.
     */
    private static InteractionHand hand(ServerPlayer player, Item configuredItem, boolean ring) {
        if (configuredItem == null) return null;
        String itemType = ring ? "ring" : "necklace", name = ring ? RING_NAME : NECKLACE_NAME;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getCount() != 1 || !stack.is(configuredItem) || !name.equals(stack.getHoverName().getString())) continue;
            CompoundTag tag = tag(stack);
            // Keepsakes also carry custom data and may use the same item, so they are excluded
            // explicitly.
            if (tag.contains("nixu_memento")) continue;
            // The legacy crafted marker counts only while the options allow engraving this kind.
            boolean legacyCrafted = LinkOptions.current().canEngrave(ring)
                    && itemType.equals(tag.getStringOr(OLD_CRAFTED, ""));
            // An old unbound necklace is valid for friendship but never as a ring.
            boolean authentic = itemType.equals(tag.getStringOr(CEREMONY_ITEM, ""))
                    || legacyCrafted || !ring && "unbound".equals(tag.getStringOr(OLD_NECKLACE, ""));
            if (authentic) return hand;
        }
        return null;
    }

    /**
     * Turns a renamed stack into ceremony jewellery when its custom name equals the given text and
     * that text is RING_NAME or NECKLACE_NAME. The kind must be required and engravable by the
     * options, and the stack must be the configured item for that kind. For example, renaming a
     * random item to the ring name while rings are not required returns it unchanged. The same
     * stack is returned, modified in place on success.
     */
    public static ItemStack engrave(ItemStack stack, String text) {
        if (stack.getCount() != 1 || stack.getCustomName() == null || !stack.getCustomName().getString().equals(text)) return stack;
        LinkOptions options = LinkOptions.current();
        boolean ring = RING_NAME.equals(text);
        if ((!ring && !NECKLACE_NAME.equals(text))
                || (ring ? !options.ringsRequired() : !options.necklacesRequired())
                || !options.canEngrave(ring) || !stack.is(ring ? options.ringItem() : options.necklaceItem())) return stack;
        CompoundTag tag = tag(stack);
        // Keepsakes and bound old necklaces keep their existing data.
        if (tag.contains("nixu_memento") || "bound".equals(tag.getStringOr(OLD_NECKLACE, ""))) return stack;
        markCatalyst(stack, tag, ring);
        return stack;
    }

    /**
     * Command handler that returns 0 with a failure message when the configured item resolved to
     * null, and otherwise returns 1 after giving one freshly marked item to the player's inventory
     * and reporting success.
     */
    static int giveCatalyst(CommandSourceStack source, ServerPlayer player, boolean ring) {
        LinkOptions options = LinkOptions.current();
        var item = ring ? options.ringItem() : options.necklaceItem();
        if (item == null) {
            source.sendFailure(Component.literal("El ID de la joya configurada no corresponde a un objeto instalado."));
            return 0;
        }
        ItemStack stack = new ItemStack(item);
        markCatalyst(stack, tag(stack), ring);
        give(player, stack, null);
        source.sendSuccess(() -> Component.literal("Entregaste «" + (ring ? RING_NAME : NECKLACE_NAME) + "» a "
                + player.getGameProfile().name() + "."), true);
        return 1;
    }

    /**
     * Writes the kind marker into the passed copy of the custom data and stores it back, because
     * tag() returns a copy and edits to it alone never reach the stack. It also sets the coloured
     * name and a maximum stack size of 1, so the stack stays single and keeps passing the count
     * checks.
     */
    private static void markCatalyst(ItemStack stack, CompoundTag tag, boolean ring) {
        tag.remove(OLD_CRAFTED);
        tag.putString(CEREMONY_ITEM, ring ? "ring" : "necklace");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(ring ? RING_NAME : NECKLACE_NAME).withStyle(ring ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        if (!ring && NECKLACE.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData("nixu_friendship_necklace"));
        }
    }

    static void awardWedding(ServerPlayer player, ServerPlayer partner) {
        reward(player, partner, null, null, true);
    }

    static void awardFriendship(ServerPlayer player, ServerPlayer partner, InteractionHand playerHand,
                                InteractionHand partnerHand) {
        reward(player, partner, playerHand, partnerHand, false);
    }

    /**
     * Both keepsakes share one date string and one names line in player-then-partner order, so the
     * two copies read the same, while owner and partner are swapped per copy. A non-null hand
     * makes give replace the stack held in that hand.
     */
    private static void reward(ServerPlayer player, ServerPlayer partner,
            InteractionHand playerHand, InteractionHand partnerHand, boolean ring) {
        String date = LocalDate.now(CEREMONY_ZONE).format(DATE);
        String names = player.getGameProfile().name() + " y " + partner.getGameProfile().name();
        give(player, memento(ring, player, partner, names, date), playerHand);
        give(partner, memento(ring, partner, player, names, date), partnerHand);
    }

    private static ItemStack memento(boolean ring, ServerPlayer owner, ServerPlayer partner, String names, String date) {
        ItemStack stack = new ItemStack(LinkOptions.current().rewardItem(ring));
        CompoundTag tag = new CompoundTag();
        tag.putString("nixu_memento", ring ? "wedding" : "friendship");
        tag.putString("owner", owner.getUUID().toString());
        tag.putString("partner", partner.getUUID().toString());
        tag.putString("date", date);
        // The epoch captured here is what inactiveReplacement later compares against the current
        // value to detect that the link has ended.
        tag.putString("link_epoch", SocialLinks.rewardEpoch(owner.getUUID(), partner.getUUID(), ring));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        decorate(stack, ring, List.of(Component.literal(names).withStyle(ring ? ChatFormatting.GOLD : ChatFormatting.AQUA),
                Component.literal((ring ? "Boda" : "Pacto de Aventuras") + " · " + date).withStyle(ChatFormatting.GRAY)));
        return stack;
    }

    /**
     * Shared styling for new and retired keepsakes. It overwrites any custom name, so a caller
     * that wants to keep an earlier name must set it afterwards.
     */
    private static void decorate(ItemStack stack, boolean ring, List<Component> lore) {
        ChatFormatting color = ring ? ChatFormatting.GOLD : ChatFormatting.AQUA;
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(ring ? "Alianza de boda" : "Collar de la Amistad")
                .withStyle(color));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        stack.set(DataComponents.LORE, new ItemLore(lore));
        stack.set(DataComponents.CUSTOM_MODEL_DATA, modelData(ring
                ? "nixu_wedding_ring" : "nixu_friendship_necklace"));
    }

    private static CustomModelData modelData(String modelName) {
        // Selects the model through the string list of custom model data; the other three lists
        // stay empty.
        return new CustomModelData(List.of(), List.of(), List.of(modelName), List.of());
    }

    /**
     * A non-null hand overwrites that hand's stack; otherwise the stack goes into the inventory.
     */
    private static void give(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        if (hand != null) player.setItemInHand(hand, stack);
        else player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
    }

    /** Reemplaza los recuerdos de inventario y equipo cuyo vínculo ya no está vigente. */
    public static void refreshMementos(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack replacement = inactiveReplacement(player, inventory.getItem(i));
            if (replacement != null) inventory.setItem(i, replacement);
        }
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            // The main hand is one of the inventory slots the loop above already handled.
            if (slot == EquipmentSlot.MAINHAND) continue;
            ItemStack replacement = inactiveReplacement(player, player.getItemBySlot(slot));
            if (replacement == null) continue;
            // The off hand is replaced in place. Any other equipment slot, such as armour, is
            // emptied, and the replacement goes into the inventory instead.
            if (slot == EquipmentSlot.OFFHAND) {
                player.setItemSlot(slot, replacement);
            } else {
                player.setItemSlot(slot, ItemStack.EMPTY);
                give(player, replacement, null);
            }
        }
        // Trinket slots are refreshed only when that mod is loaded, so its classes are not touched
        // otherwise.
        if (FabricLoader.getInstance().isModLoaded("trinkets_updated")) TrinketMementos.refresh(player);
    }

    /** Devuelve un sustituto decorativo si el recuerdo ya no corresponde a un vínculo vigente, o null. */
    static ItemStack inactiveReplacement(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || stack.get(DataComponents.CUSTOM_DATA) == null) return null;
        CompoundTag tag = tag(stack);
        if ("true".equals(tag.getStringOr("inactive", ""))) return null;
        String type = tag.getStringOr("nixu_memento", "");
        boolean wedding = type.equals("wedding"), authenticNecklace = NECKLACE.equals(
                BuiltInRegistries.ITEM.getKey(stack.getItem()))
                && "bound".equals(tag.getStringOr(OLD_NECKLACE, ""));
        // Old bound necklaces count as keepsakes even without a nixu_memento value.
        if (!wedding && !type.equals("friendship") && !authenticNecklace) return null;
        String epoch = tag.getStringOr("link_epoch", "");
        UUID owner = player.getUUID();
        // Old necklaces have no epoch to compare, so they are always retired.
        if (!authenticNecklace && !epoch.isBlank() && owner.toString().equals(tag.getStringOr("owner", ""))) {
            try {
                if (epoch.equals(SocialLinks.rewardEpoch(owner,
                        UUID.fromString(tag.getStringOr("partner", "")), wedding))) return null;
            } catch (IllegalArgumentException ignored) {
                // Un UUID de pareja no válido deja el recuerdo como inactivo.
            }
        }
        // Weddings become gold nuggets and friendships, including converted old necklaces, become
        // amethyst shards; the item model set below keeps the original look.
        ItemStack replacement = new ItemStack(wedding ? Items.GOLD_NUGGET : Items.AMETHYST_SHARD);
        // El collar antiguo vinculado pasa a ser un recuerdo de amistad.
        if (authenticNecklace) tag.putString("nixu_memento", "friendship");
        // The inactive flag makes later refreshes return early at the check above, so each
        // keepsake is retired only once.
        tag.putString("inactive", "true");
        replacement.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The lore keeps the original lines and adds a closing decorative line.
        ArrayList<Component> lines = new ArrayList<>(stack
                .getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        lines.add(Component.literal("Recuerdo decorativo").withStyle(ChatFormatting.DARK_GRAY));
        decorate(replacement, wedding, lines);
        // This is set after decorate because decorate overwrites the name.
        if (stack.getCustomName() != null) replacement.set(DataComponents.CUSTOM_NAME, stack.getCustomName());
        var model = stack.getOrDefault(DataComponents.ITEM_MODEL, BuiltInRegistries.ITEM.getKey(stack.getItem()));
        // Conserva el modelo del objeto original.
        replacement.set(DataComponents.ITEM_MODEL, model);
        return replacement;
    }

    private static CompoundTag tag(ItemStack stack) {
        // Returns a copy of the tag, or an empty tag when there is no custom data, so edits
        // persist only when written back with CustomData.of.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
