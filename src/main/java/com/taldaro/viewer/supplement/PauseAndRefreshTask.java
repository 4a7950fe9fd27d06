package com.taldaro.viewer.supplement;

/**
 * Posted after prepare to pause and redraw the time display once.
 */
class PauseAndRefreshTask implements Runnable {
  final SupplementView owner;

  PauseAndRefreshTask(SupplementView owner) {
    this.owner = owner;
  }

  public void run() {
    owner.pausePlayback();
    owner.updateProgress();
  }
}
