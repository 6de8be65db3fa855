/*
 * Reports whether the connection is busy, and opens it.
 */
package com.brarenor.pos;

public interface IPosConnection {
  boolean isBusy();

  void connect() throws Exception;
}
