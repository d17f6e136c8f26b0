/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package mobi.mellaria.hmp.model.exceptions;

public class InvalidModelException extends RuntimeException {
    public InvalidModelException(String msg) {
        super(msg);
    }
}
