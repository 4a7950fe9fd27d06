/*
 * Holds an A–B loop as a state code plus start and end positions in milliseconds. toNextState adds
 * one, stepping DISABLED (500) to A_MARKED (501) to ENABLED (502). setDefault and setLoopDisabled
 * both return to DISABLED with zeroed bounds.
 */
package com.taldaro.viewer.view.audio;

public abstract class LoopStateHolder {

   public static final int LOOP_STATE_DISABLED = 500;

   public static final int LOOP_STATE_A_MARKED = 501;

   public static final int LOOP_STATE_ENABLED = 502;

   private int loopState = LOOP_STATE_DISABLED;

   private long loopStart = 0;

   private long loopEnd = 0;

   protected void swapLoopStartEnd() {
      long temp = loopEnd;
      loopEnd = loopStart;
      loopStart = temp;
   }

   public long getLoopEnd() {
      return loopEnd;
   }

   public long getLoopStart() {
      return loopStart;
   }

   public int getLoopState() {
      return loopState;
   }

   /**
    * Returns a new LoopState snapshot, so later changes here do not alter it.
    */
   public LoopState getLooperState() {
      return new LoopState(loopState, loopStart, loopEnd);
   }

   /**
    * Both bounds belong to the zone: with 2000–5000, position 5000 is inside and 5001 is beyond.
    */
   public boolean isBeyondLoopZone(long position) {
      return position < loopStart || position > loopEnd;
   }

   public boolean isLoopEnabled() {
      return loopState == LOOP_STATE_ENABLED;
   }

   public void setDefault() {
      loopState = LOOP_STATE_DISABLED;
      loopStart = 0;
      loopEnd = 0;
   }

   public void setLoopDisabled() {
      loopStart = 0;
      loopEnd = 0;
      loopState = LoopStateHolder.LOOP_STATE_DISABLED;
   }

   public void setLoopEnd(long loopEnd) {
      this.loopEnd = loopEnd;
   }

   public void setLoopStart(long loopStart) {
      this.loopStart = loopStart;
   }

   public void toNextState() {
      loopState += 1;
   }
}
