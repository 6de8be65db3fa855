/*
 * Opens a card reader with a config of type T, or cancels it.
 */
package com.brarenor.pos;

public interface IPosCardReader<T> {
  void openCardReader(T config) throws Exception;
  void cancelCardReader() throws Exception;
}
