// Stand-in for Minecraft's Prediction (not the real game): who predicts an inventory change.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
