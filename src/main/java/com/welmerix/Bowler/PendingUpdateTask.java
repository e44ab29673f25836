package com.welmerix.Bowler;

/**
 * Reusable runnable: update() overwrites the pending values, and run() applies whichever were set
 * last.
 */
class PendingUpdateTask implements Runnable {
    private boolean flag;
    final SeekBarUpdater owner;
    private int p;
    private int step;

    PendingUpdateTask(SeekBarUpdater owner2, int p2, int step2, boolean flag2) {
        owner = owner2;
        p = p2;
        step = step2;
        flag = flag2;
    }

    public void update(int p2, int step2, boolean flag2) {
        p = p2;
        step = step2;
        flag = flag2;
    }

    public void run() {
        owner.applyProgress(p, step, flag);
        // hand this task back to the owner so it can be reused
        owner.updateTask = this;
    }
}
