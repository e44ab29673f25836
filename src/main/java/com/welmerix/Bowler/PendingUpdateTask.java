/*
 * A reusable Runnable that holds the latest progress, max and fromUser for a SeekBarUpdater and
 * passes them to applyProgress when it runs.
 */
package com.welmerix.Bowler;

class PendingUpdateTask implements Runnable {
    private boolean fromUser;
    final SeekBarUpdater owner;
    private int progress;
    private int max;

    PendingUpdateTask(SeekBarUpdater owner, int progress, int max, boolean fromUser) {
        this.owner = owner;
        this.progress = progress;
        this.max = max;
        this.fromUser = fromUser;
    }

    /**
     * It may be called several times before run, and only the last values are applied.
     */
    public void update(int progress, int max, boolean fromUser) {
        this.progress = progress;
        this.max = max;
        this.fromUser = fromUser;
    }

    public void run() {
        owner.applyProgress(progress, max, fromUser);
        // hand this task back to the owner so it can be reused
        owner.updateTask = this;
    }
}
