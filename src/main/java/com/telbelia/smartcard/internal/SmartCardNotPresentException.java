/*
 * Smart-card failure for an absent card whose conversion yields a CardNotPresentException rather
 * than the base CardException, so code catching that narrower type can tell this case apart.
 */
package com.telbelia.smartcard.internal;

import android.annotation.SuppressLint;

import e.a.CardException;
import e.a.CardNotPresentException;

@SuppressLint("all")
public class SmartCardNotPresentException extends SmartCardException {

    public SmartCardNotPresentException(String message) {
        super(message);
    }

    public SmartCardNotPresentException(String message, Throwable e) {
        super(message, e);
    }

    @Override
    public CardException convertToCardException() {
        return new CardNotPresentException(getMessage(), this);
    }
}
