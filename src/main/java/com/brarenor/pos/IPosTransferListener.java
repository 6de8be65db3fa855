/*
 * Receives card-transaction events: a start, a finish carrying a stop flag and CardInfo, and
 * errors.
 */
package com.brarenor.pos;

import com.brarenor.pos.bean.CardInfo;

public interface IPosTransferListener {
  void onEventStart();

  void onCardEventFinished(boolean stop, CardInfo cardInfo);

  void onError(Exception e);

  /**
   * 获取到卡号, 发送拉起pin密码框消息
   */
  void sendPinRequest(String data);
}
