/*
 * Unwraps a server Result into its data for use with RxJava map, turning any non-success outcome
 * into an exception carrying the server message.
 */
package network;

import com.calneria.nordarix.model.Result;

import archive.ArchiveException;
import archive.ArchiveFormatException;

import io.reactivex.functions.Function;

public class ResultMapper<T> implements Function<Result<T>, T> {
    public static final int CODE_NONE = 0;
    public static final int CODE_WARNING = 100;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_REDIRECT = 300;
    public static final int CODE_CLIENT_ERROR = 400;
    public static final int CODE_SERVER_ERROR = 500;

    public static final int CODE_CLIENT_ERROR_411 = 411;
    public static final int CODE_CLIENT_ERROR_412 = 412;

    public static final int CODE_UNAVAILABLE = 600;


    @Override
    public T apply(Result<T> result) throws Exception {
        // Only 200 with data yields a value; 100 throws ArchiveException, 500
        // ArchiveFormatException, and every other code, including 0, 300, 400, 411, 412 and 600, a
        // plain Exception.
        switch (result.getCode()) {
            case CODE_SUCCESS:
                // A success without data also fails, so subscribers never receive null.
                if (result.getData() == null) {
                    throw new Exception(result.getMessage());
                }
                return result.getData();

            case CODE_WARNING:
                throw new ArchiveException(result.getMessage());

            case CODE_SERVER_ERROR:
                throw new ArchiveFormatException(result.getMessage());

            default:
                throw new Exception(result.getMessage());
        }
    }
}
