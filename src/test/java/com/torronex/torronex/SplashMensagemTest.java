/*
 * Robolectric test that SplashMensagem, set up with the default network, starts the
 * message-of-the-day screen and finishes by the time setup returns.
 */
package com.torronex.torronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashMensagemTest {

    @Test
    public void theAdClosesIntoTheMessageOfTheDay() {
        SplashMensagem splash = Robolectric.buildActivity(SplashMensagem.class).setup().get();

        assertEquals(MensagemdoDiaActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
