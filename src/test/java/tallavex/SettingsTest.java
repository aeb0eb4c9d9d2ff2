/*
 * Checks that the three flags written by saveSettings are read back by loadRecords, once with all
 * of them on and once with all of them off.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import emulator.Run;

public class SettingsTest {

    @Test
    public void settingsSavedAtExitAreReadAtStart() throws Exception {
        Run.await(Run.start("tallavex.TallaVex"), MainCanvas.class);
        TallaVex app = TallaVex.instance;
        for (boolean on : new boolean[] {true, false}) {
            EditorCanvas.autoClean = EditorCanvas.progressBars = EditorCanvas.coordsFromOne = on;
            // Puts the app instance back before each save, which saveSettings reads.
            TallaVex.instance = app;
            EditorCanvas.saveSettings();
            EditorCanvas.autoClean = EditorCanvas.progressBars = EditorCanvas.coordsFromOne = !on;
            // Without clearing this flag the records would not be read again and the opposite
            // values set above would remain.
            MainCanvas.recordsLoaded = false;
            MainCanvas.loadRecords();
            assertEquals(on, EditorCanvas.autoClean);
            assertEquals(on, EditorCanvas.progressBars);
            assertEquals(on, EditorCanvas.coordsFromOne);
            // The coordinate base follows the coords-from-one flag: 1 when it is on, 0 when it is
            // off.
            assertEquals(on ? 1 : 0, EditorCanvas.coordBase);
        }
    }
}
