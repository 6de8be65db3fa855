/*
 * Integer codes 1 and 2 that select the terminal kind, under a source-only Type annotation.
 */
package com.brarenor.pos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PosType {
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {}
  public static final int N900 = 1;
  public static final int LIANDI = 2;
}
