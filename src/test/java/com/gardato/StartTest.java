/*
 * Launches the app through AppTest and checks, against the calls that ShadowELib records, that the
 * engine is driven in order: setPaths with the rms folder and the external files folder, a
 * rotation, init, the game loop, then a pause and a resume after which frames keep coming, with
 * the worker thread alive and EActivity.mainapp set.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardato.engine.EActivity;

import org.junit.Test;

import shadows.ShadowELib;
import support.BackgroundWorker;

/**
 * The start: Android launches EApp and EActivity, the engine gets its paths and first rotation,
 * and once resumed the engine thread starts the engine and runs frames, pauses and resumes. The
 * engine's record is printed.
 */
public class StartTest extends AppTest {
    @Test
    public void launchReachesTheEngine() throws Exception {
        launch();
        String rms = activity.getDir("rms", 0).getPath();
        String paths = await("setPaths(");
        assertEquals("setPaths(" + rms + ", null, " + activity.getExternalFilesDir(null).getAbsolutePath() + ")", paths);
        assertTrue(await("didRotate(").matches("didRotate\\([1248]\\)"));
        assertEquals("init(" + activity.getPackageName() + ", true, 0, false, EActivity)", await("init("));
        await("gameloop(");

        controller.pause();
        await("paused(true)");
        controller.resume();
        await("paused(false)");
        int frames = ShadowELib.record().size();
        // Growth of the record during this 100 ms sleep shows that the game loop is calling the
        // engine again after the resume.
        Thread.sleep(100);
        assertTrue("frames after resume", ShadowELib.record().size() > frames);
        assertTrue(BackgroundWorker.instance.isAlive());
        assertTrue(EActivity.mainapp == activity);

        for (String call : ShadowELib.record()) {
            System.out.println(call);
        }
    }
}
