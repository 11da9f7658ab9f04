/*
 * Background thread that starts itself on construction and repeatedly posts a field step of a
 * DateTimePicker to the given view's UI thread until requestStop is called.
 */
package fensano.application.nursing.layout;

import android.view.View;

class RefreshThread extends Thread {
    private volatile boolean running = false;
    private DateTimePicker target = null;
    private View view = null;
    private int ticks = 0;

    public RefreshThread(DateTimePicker target, View view) {
        this.running = true;
        this.target = target;
        this.view = view;
        this.start();
    }

    /**
     * Blocks until the loop exits, which can take up to one 250 ms sleep, and one more step may be
     * posted after the flag is cleared.
     */
    public void requestStop() throws InterruptedException {
        running = false;
        this.join();
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                // Repeat slowly at first, then faster.
                if (ticks < 5)
                    Thread.sleep(250);
                else
                    Thread.sleep(150);
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        target.stepField(view);
                    }
                };
                view.post(action);
                ticks++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
