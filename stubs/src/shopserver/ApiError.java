package shopserver;

/** A command's error answer: the app's error code and message (see Reply.error). */
public class ApiError extends RuntimeException {

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
