/*
 * Handles a card-reader event for one card type, given a transaction type, a config of type T and
 * a listener to report through. Separate handlers cover magnetic-stripe, contactless and chip
 * cards. lockThread and unlock(Message) can both throw.
 */
package com.brarenor.pos;

import android.os.Message;

public interface IPosCardEventHandler<T> {
  int getCardType();

  void lockThread() throws Exception;

  void unlock(Message message) throws Exception;

  void handleCardReaderEvent(String transType, T config, IPosTransferListener posTransferListener);

  void mscCardHandler(String transType, T config, IPosTransferListener posTransferListener);

  void nfcCardHandler(String transType, T config, IPosTransferListener posTransferListener);

  void icCardHandler(String transType, T config, IPosTransferListener posTransferListener);
}
