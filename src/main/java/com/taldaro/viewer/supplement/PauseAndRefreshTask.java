/*
 * Deferred step that pauses the owning video view, then refreshes its time display.
 */
package com.taldaro.viewer.supplement;

class PauseAndRefreshTask implements Runnable {
  final SupplementVideoView owner;

  PauseAndRefreshTask(SupplementVideoView owner) {
    this.owner = owner;
  }

  public void run() {
    owner.pausePlayback();
    owner.updateProgress();
  }
}
