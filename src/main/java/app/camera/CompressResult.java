package app.camera;

/**
 * Wraps the results of compressing an image.  Contains the compressed data and optionally the original data.
 */
public class CompressResult {

    /**
     * originalData is null when only compressed data was given. The getters return the same array
     * references passed to the constructor.
     */
    private final byte []compressedData;
    private final byte []originalData;

    /**
     * Creates a result holding only the compressed data.
     */
    public CompressResult(byte[] compressedData) {
        this.compressedData = compressedData;
        this.originalData = null;
    }

    /**
     * Return the original data passed into @link{ImageCompressTask}.  <code>null</code> if no original data was passed into {@link
     * ImageCompressTask} (i.e. CompressResult created from compressing a file referenced by a file descriptor).
     */
    public byte[] getOriginalData() {
        return originalData;
    }

    /**
     * the compressedData
     */
    public byte[] getCompressedData() {
        return compressedData;
    }

    /**
     * Creates a result holding the compressed data and the original data.
     */
    public CompressResult(byte[] compressedData, byte[] originalData) {
        this.compressedData = compressedData;
        this.originalData = originalData;
    }
}
