package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.core.CatalogueLoader;

/** Waits for what the stand-in servers answer on other threads, running the main looper meanwhile. */
public final class Waiting {

    private Waiting() {
    }

    /** Runs what is due on the main looper until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The same, moving the looper's clock on by 100 ms each round, for the screens' timers. */
    public static void awaitAdvancing(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts a playlist load with a listener and waits until it is loaded; a failure fails the test. */
    public static void awaitLoaded(Consumer<CatalogueLoader.Listener> load) throws InterruptedException {
        boolean[] loaded = {false};
        load.accept(new CatalogueLoader.Listener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        await(() -> loaded[0]);
    }
}
