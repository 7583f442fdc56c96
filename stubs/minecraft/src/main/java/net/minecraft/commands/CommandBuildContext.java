// Stand-in for Minecraft's CommandBuildContext (not the real game): what command arguments may look up.
package net.minecraft.commands;

public interface CommandBuildContext {
}
