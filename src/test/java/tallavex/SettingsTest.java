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
            PaintCanvas2.autoClean = PaintCanvas2.autoSave2 = PaintCanvas2.drawingActive = on;
            TallaVex.instance = app;
            PaintCanvas2.saveSettings();
            PaintCanvas2.autoClean = PaintCanvas2.autoSave2 = PaintCanvas2.drawingActive = !on;
            MainCanvas.recordsLoaded = false;
            MainCanvas.loadRecords();
            assertEquals(on, PaintCanvas2.autoClean);
            assertEquals(on, PaintCanvas2.autoSave2);
            assertEquals(on, PaintCanvas2.drawingActive);
            assertEquals(on ? 1 : 0, PaintCanvas2.coordMode);
        }
    }
}
