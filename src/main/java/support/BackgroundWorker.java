/*
 * Runs the engine on its own thread: one ELib.init, then a loop of frames. Pausing and stopping
 * use a wait/notify handshake on the worker's own monitor. running and paused are volatile, so
 * flags set on the UI thread reach the loop.
 */
package support;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

/**
 * The engine's thread. EActivity creates it on the first resume, clears paused and notifies it on
 * later resumes, and clears running to end it.
 */
public class BackgroundWorker extends Thread {
    public static BackgroundWorker instance;

    public volatile boolean running = true;
    public volatile boolean paused;

    /**
     * Starts the engine, then runs one frame per pass while running. While paused the engine is
     * told so and the thread waits on itself until it is notified.
     */
    @Override
    public void run() {
        ELib.init(EActivity.mainapp.getPackageName(), true, ELib.eglmode(), false, EActivity.mainapp);
        while (running) {
            if (paused) {
                synchronized (this) {
                    // Checked again under the lock. A resume or stop that lands between the first
                    // check and this block is then not missed, which would leave the thread
                    // waiting for a notify that never comes.
                    if (paused && running) {
                        ELib.paused(true);
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread without telling the engine that it
                            // resumed.
                            return;
                        }
                        ELib.paused(false);
                    }
                }
                continue;
            }
            ELib.gameloop();
        }
    }
}
