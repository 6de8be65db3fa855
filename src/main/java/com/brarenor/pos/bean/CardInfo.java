package com.brarenor.pos.bean;

/**
 * What a card read gives a trade: card number, expiry, track 2 (ASCII for a swipe, the EMV
 * equivalent data for a chip), field 55 as hex, the card sequence number and the PIN block.
 */
public class CardInfo {
    /**
     * Held as given; the getters and setters neither check nor format the values.
     */
    private String cardNumber;
    private String cardExpirationDate;
    private byte[] pinBins;
    private byte[] track2;
    private String field55;
    private String sequenceSerialNum;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public byte[] getPinBins() {
        return pinBins;
    }

    /**
     * The array is stored by reference, not copied, so later changes by the caller show through
     * getPinBins.
     */
    public void setPinBins(byte[] pinBins) {
        this.pinBins = pinBins;
    }

    public byte[] getTrack2() {
        return track2;
    }

    /**
     * The same holds for track2: the caller's array is kept as it is.
     */
    public void setTrack2(byte[] track2) {
        this.track2 = track2;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public String getSequenceSerialNum() {
        return sequenceSerialNum;
    }

    public void setSequenceSerialNum(String sequenceSerialNum) {
        this.sequenceSerialNum = sequenceSerialNum;
    }
}
