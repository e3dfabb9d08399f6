/*
 * Adds nothing; both constructors pass straight through to NoDataException.
 */
package exception;

import com.calneria.nordarix.util.exception.NoDataException;

public class ApiException extends NoDataException {

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }
}
