package e.a;

/**
 * A smart card operation failed.
 */
public class CardException extends Exception {

    public CardException(String message, Throwable cause) {
        super(message, cause);
    }
}
