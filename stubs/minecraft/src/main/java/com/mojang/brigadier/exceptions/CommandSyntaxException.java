// Stand-in for Brigadier's CommandSyntaxException (not the real library): a command failure with a plain message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
