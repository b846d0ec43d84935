/*
 * Holds the version strings a reader reports and finds among them the file that matches a given
 * module. ReaderVersionBuilder fills one instance field by field, and build returns that same
 * instance. getFileVersionInfoFor parses the stored strings with ReaderVersionInfo.parse and
 * compares their module fields. Hardware, product and boot versions, serial number and build date
 * are stored but not searched.
 */
package app.terminal.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The versions a reader reports (ReadVersion): firmware, kernel, hardware, product, boot and OS
 * versions, the application and PIN pad files, serial number and build date.
 */
public final class ReaderInfo implements Serializable {

    private final String productName;
    private String firmwareVersion;
    private String kernelVersion;
    private String hardwareVersion;
    private String productVersion;
    private String bootVersion;
    private String osVersion;
    private String serialNumber;
    private String buildDate;
    /**
     * The lists start empty so the search works when none is given. The with methods store the
     * caller's list itself, so later changes to that list show here. A null list makes
     * getFileVersionInfoFor throw NullPointerException when it copies it.
     */
    private List<String> applicationVersions = new ArrayList<String>();
    private List<String> pinPadVersions = new ArrayList<String>();

    private ReaderInfo(String productName) {
        this.productName = productName;
    }

    /**
     * The reader's file of the same module (platform, sub-platform, file type, customer, level and
     * serial number) as the given one, or null when the reader has none.
     */
    public ReaderVersionInfo getFileVersionInfoFor(ReaderVersionInfo file) {
        // The search order is application files, PIN pad files, then firmware, kernel and OS; the
        // first match wins.
        List<String> versions = new ArrayList<String>(applicationVersions);
        versions.addAll(pinPadVersions);
        versions.add(firmwareVersion);
        versions.add(kernelVersion);
        versions.add(osVersion);
        for (String version : versions) {
            // parse gives null for a null string or one not exactly 64 characters, so unset or
            // malformed versions are skipped.
            ReaderVersionInfo own = ReaderVersionInfo.parse(version);
            // Version, flag and date fields are not compared, so the result can be another version
            // of the same module, ready for isNewerThan; file must not be null.
            if (own != null && own.platform.equals(file.platform) && own.subplatform.equals(file.subplatform)
                    && own.fileType.equals(file.fileType) && own.customerId.equals(file.customerId)
                    && own.fileLevel.equals(file.fileLevel) && own.fileSn.equals(file.fileSn)) {
                return own;
            }
        }
        return null;
    }

    public static final class ReaderVersionBuilder {
        private final ReaderInfo info;

        public ReaderVersionBuilder(String productName) {
            info = new ReaderInfo(productName);
        }

        public ReaderVersionBuilder withFirmwareVersion(String version) {
            info.firmwareVersion = version;
            return this;
        }

        public ReaderVersionBuilder withKernelVersion(String version) {
            info.kernelVersion = version;
            return this;
        }

        public ReaderVersionBuilder withHardwareVersion(String version) {
            info.hardwareVersion = version;
            return this;
        }

        public ReaderVersionBuilder withProductVersion(String version) {
            info.productVersion = version;
            return this;
        }

        public ReaderVersionBuilder withBootVersion(String version) {
            info.bootVersion = version;
            return this;
        }

        public ReaderVersionBuilder withOsVersion(String version) {
            info.osVersion = version;
            return this;
        }

        public ReaderVersionBuilder withSerialNumber(String serialNumber) {
            info.serialNumber = serialNumber;
            return this;
        }

        public ReaderVersionBuilder withBuildDate(String buildDate) {
            info.buildDate = buildDate;
            return this;
        }

        public ReaderVersionBuilder withApplicationVersions(List<String> versions) {
            info.applicationVersions = versions;
            return this;
        }

        public ReaderVersionBuilder withPinPadVersions(List<String> versions) {
            info.pinPadVersions = versions;
            return this;
        }

        /**
         * Returns the builder's own instance, so with calls made after build still change it.
         */
        public ReaderInfo build() {
            return info;
        }
    }
}
