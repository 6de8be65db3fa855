/*
 * Integer codes 1 to 5 for the way a card or code is read; the Type annotation is kept only in
 * source.
 */
package com.brarenor.pos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CardType {
  /**
   * A bare marker annotation kept only in source, with no members and no value checks.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {}
  public static final int MSC_CARD = 1;//磁条卡
  public static final int IC_CARD = 2;//接触式芯片卡
  public static final int NFC_CARD = 3;//非接触式
  public static final int SCANCODE = 4;//扫码器
  public static final int OTHERS = 5;//其他
}
