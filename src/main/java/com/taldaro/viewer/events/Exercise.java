/*
 * Exercise events keyed by a UID string, each stamped with its creation time. Subclasses add a
 * score and a revealed flag, or mark a reveal.
 */
package com.taldaro.viewer.events;

public class Exercise {
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_SUBMITTED = 1;
	public static final int STATE_REVEALED = 3;

	public String exerciseUID;
	public long timestamp;

	public Exercise(String exerciseUID) {
		this.exerciseUID = exerciseUID;
		// Set from the wall clock at construction, so every subclass gets it through super.
		timestamp = System.currentTimeMillis();
	}

	public static class ScoredExercise extends Exercise {
		public int score;
		public boolean revealed;

		public ScoredExercise(String exerciseUID, int score, boolean revealed) {
			super(exerciseUID);

			this.score = score;
			this.revealed = revealed;
		}
	}

	public static class RevealedExercise extends Exercise {

		public RevealedExercise(String exerciseUID) {
			super(exerciseUID);
		}
	}

	/**
	 * Not an Exercise subclass, so it has no timestamp.
	 */
	public static class ExerciseOrder {
		public String exerciseId;
		public int order;

		public ExerciseOrder(String exerciseId, int order) {
			this.exerciseId = exerciseId;
			this.order = order;
		}
	}

	/**
	 * Carries no data; its class is the signal.
	 */
	public static class ExerciseSelect { }
}
