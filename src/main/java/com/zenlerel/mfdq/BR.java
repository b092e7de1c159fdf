/*
 * Holds a single binding id constant, _all, with value zero.
 */
package com.zenlerel.mfdq;

public class BR {
  public static final int _all = 0;
}
