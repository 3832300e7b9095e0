/*
 * Holds ShimmerView's styleable attribute array and the reflectionColor index within it.
 */
package com.romainpiel.shimmer;

public final class a_2 {
   public static final class a_3 {
      public static final int[] ShimmerView;
      public static final int ShimmerView_reflectionColor = 0;

      static {
         ShimmerView = new int[]{2130969069};
      }
   }
}
