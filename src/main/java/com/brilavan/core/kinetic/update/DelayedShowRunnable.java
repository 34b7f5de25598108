/*
 * Reschedules the task's info as immediate, so UpdateDialog posts the showing task one second
 * later.
 */
package com.brilavan.core.kinetic.update;

class DelayedShowRunnable implements Runnable {
    final UpdateShowTask task;
    DelayedShowRunnable(UpdateShowTask task){
        this.task = task;
    }
    @Override
    public void run() {
        task.owner.scheduleDialog(task.activity, task.info, true);
    }
}
