/*
 * Holds GummyButton's styleable attribute id array and index constants into it, so e.g.
 * GummyButton_scalePressed = 4 selects the array's fifth entry.
 */
package com.dramerio.gummybutton;

/**
 * Styleable attribute ids and their indices for GummyButton.
 */
public final class GummyButtonIds {
	public static final class Styleable {
		/**
		 * The index constants below are positions in this array, so the order here must match
		 * them.
		 */
		public static final int[] GummyButton = {0x7f0400c2, 0x7f0400c3, 0x7f0400c4, 0x7f0400c5, 0x7f040202, 0x7f040203};
		public static final int GummyButton_durationXPressed = 0;
		public static final int GummyButton_durationXUnpressed = 1;
		public static final int GummyButton_durationYPressed = 2;
		public static final int GummyButton_durationYUnpressed = 3;
		public static final int GummyButton_scalePressed = 4;
		public static final int GummyButton_scaleUnpressed = 5;
	}
}
