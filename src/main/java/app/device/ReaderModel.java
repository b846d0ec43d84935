/*
 * Names each reader model with a display label and uppercase aliases; G4x and UNKNOWN pass none,
 * leaving empty alias arrays.
 */
package app.device;

import java.util.Locale;

public enum ReaderModel {
    G4x("G4x/G5x"),
    RP350x("RP3xx", "RP35"), RP750x("RP7xx", "RP75"), UNKNOWN("Unknown"),
    RP450c("RP4xx", "RP45"), MOBY3000("MOBY3000", "MOBY-3000");

    private String label;

    private String[] aliases;

    ReaderModel(final String label, final String... aliases) {
        this.label = label;

        final int length = aliases.length;
        this.aliases = new String[length];
        for (int i = length - 1; i >= 0; i--) {
            // Locale.US keeps uppercasing independent of the device's default locale.
            String alias = aliases[i].toUpperCase(Locale.US);
            this.aliases[i] = alias;
        }
    }
}
