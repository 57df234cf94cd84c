/*
 * Working replacement for the ww.com.core storage exception: a checked exception that
 * ImagePick throws when no external storage is available for the picture files.
 */
package ww.com.core.exception;

public class StorageSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public StorageSpaceException() {
        super();
    }

    public StorageSpaceException(String message) {
        super(message);
    }
}
