package me.bellalio.serverlistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import me.bellalio.serverlistplus.core.model.Store;

import org.junit.jupiter.api.Test;

/** The answer of an update check is shown only while the switch is on and that version isn't dismissed. */
class UpdateCheckTest {

    @Test
    void switchAndDismissHideAnAnswerThatCameBack() throws Exception {
        // Stands for an answer that arrived from the request.
        Field available = UpdateCheck.class.getDeclaredField("available");
        available.setAccessible(true);
        available.set(null, "1.3.0");
        Store store = ServerListPlus.store();
        try {
            assertEquals("1.3.0", UpdateCheck.pending());
            store.setCheckUpdates(false);
            assertNull(UpdateCheck.pending());
            store.setCheckUpdates(true);
            store.setDismissedUpdate("1.3.0");
            assertNull(UpdateCheck.pending());
        } finally {
            available.set(null, null);
            store.setCheckUpdates(true);
            store.setDismissedUpdate(null);
        }
    }
}
