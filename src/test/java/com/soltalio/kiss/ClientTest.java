/*
 * Drives the client through console lines: "entity 7" gives a fresh entity at yaw 0, packet lines
 * deliver facing packets for it, "wait" advances ticks and "yaw 7" prints its yaw, so each
 * expected line shows whether a pose held through those ticks.
 */
package com.soltalio.kiss;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The client's FacingClient. A fresh "entity 7" has yaw 0; the next tick shows whether a pose still holds. */
class ClientTest {
    static final String P = "packet nixu_kiss:facing 07", YAW90 = "42b40000";

    @Test
    void facingPacketsTurnTheBodyForAtMost120Ticks() {
        String out = new Console(Console.HUG_CLASSIC).runClient("join", "entity 7",
                P + YAW90 + "28", "yaw 7", "wait 38", "entity 7", "wait 1", "yaw 7", "entity 7", "wait 1", "yaw 7",
                P + YAW90 + "ac02", "wait 118", "entity 7", "wait 1", "yaw 7", "entity 7", "wait 1", "yaw 7",
                P + YAW90 + "28", P + YAW90 + "00", "entity 7", "wait 1", "yaw 7",
                P + "7fc0000028", "wait 1", "yaw 7");
        assertEquals("* yaw 7 90.0\n* yaw 7 90.0\n* yaw 7 0.0\n* yaw 7 90.0\n* yaw 7 0.0\n* yaw 7 0.0\n* yaw 7 0.0\n", out);
    }

    @Test
    void disconnectDropsPosesAndPacketsWithoutLevelAreIgnored() {
        // The pose sent before disconnect does not survive it, and the packet that arrives with no
        // level loaded is dropped, so the fresh entity after rejoining stays at yaw 0.
        String out = new Console(Console.HUG_CLASSIC).runClient("join", "entity 7", P + YAW90 + "28",
                "disconnect", P + YAW90 + "28", "join", "entity 7", "wait 1", "yaw 7");
        assertEquals("* yaw 7 0.0\n", out);
    }
}
