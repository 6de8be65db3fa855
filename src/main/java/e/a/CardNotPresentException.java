package e.a;

/**
 * The operation needs a card and none is in the reader.
 */
public class CardNotPresentException extends CardException {

    public CardNotPresentException(String message, Throwable cause) {
        super(message, cause);
    }
}
