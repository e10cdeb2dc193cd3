package install;

/**
 * The update service answered with an error code.
 */
public class UpdateFailedException extends Exception {

    public UpdateFailedException(int errorCode) {
        super("Update request failed, error code " + errorCode);
    }
}
