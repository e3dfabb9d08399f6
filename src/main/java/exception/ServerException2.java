/*
 * Its only constructor passes the message unchanged to UserNotExistException.
 */
package exception;

import com.alvimex.book.net.exception.UserNotExistException;

public class ServerException2 extends UserNotExistException {

    public ServerException2(String message) {
        super(message);
    }
}
