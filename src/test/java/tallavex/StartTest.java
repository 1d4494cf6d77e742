/*
 * Checks that the emulated program opens on a Platform screen and that pressing the right soft key
 * then shows MainMenuCanvas.
 */
package tallavex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emu.Runner.class)
public class StartTest {

    @Test
    public void splashSoftKeyOpensTheMainMenu() throws Exception {
        Emu.start();
        assertTrue(Emu.current() instanceof Platform);
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof MainMenuCanvas);
    }
}
