/*
 * Checks that a Console built with no mod jars fails to start with an IllegalStateException whose
 * innermost cause says that Hug & Marry is needed.
 */
package com.soltalio.kiss;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Start-up without the hug jar. */
class StartupTest {
    @Test
    void serverRefusesToStartWithoutHug() {
        var error = assertThrows(IllegalStateException.class, () -> new Console().run("join Ana"));
        Throwable cause = error;
        while (cause.getCause() != null) cause = cause.getCause();
        assertTrue(String.valueOf(cause.getMessage()).contains("Nixu Kiss necesita Hug & Marry"), cause.toString());
    }
}
