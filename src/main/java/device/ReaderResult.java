/*
 * Pairs a ResponseKey with a success flag; the constructor sets both, and the class has no
 * setters.
 */
package device;

import app.device.ResponseKey;

 final class ReaderResult {

    private ResponseKey result;
    private boolean success;

    public ReaderResult(ResponseKey result, boolean success) {
        this.result = result;
        this.success = success;
    }

    public ResponseKey getResult() {
        return result;
    }

    public boolean getSuccess() {
        return success;
    }
}
