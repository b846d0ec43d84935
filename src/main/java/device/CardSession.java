package device;

/**
 * The KSN and encrypted track of the card last read, kept for the later steps of its transaction.
 */
final class CardSession {

    private final String ksn;
    private final String encryptedTrack;

    CardSession(String ksn, String encryptedTrack) {
        this.ksn = ksn;
        this.encryptedTrack = encryptedTrack;
    }

    String getKsn() {
        return ksn;
    }

    String getEncryptedTrack() {
        return encryptedTrack;
    }

    boolean isEncrypted() {
        return encryptedTrack != null && encryptedTrack.length() > 0;
    }
}
