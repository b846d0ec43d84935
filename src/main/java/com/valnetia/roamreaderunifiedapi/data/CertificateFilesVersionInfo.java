/*
 * Holds parsed versions for seven reader parts and three certificates, and renders them as one
 * JSON string. A caller passes raw strings to a Builder, and each Builder method parses its string
 * into a private scratch instance. build() then copies that instance's references into a new
 * object. Unset parts stay null: toString skips them, while hashCode and equals treat null as a
 * value. Public setters can still replace parts later, and because hashCode and equals read every
 * field, doing so changes how the object acts as a hash key.
 */
package com.valnetia.roamreaderunifiedapi.data;

import app.terminal.config.ReaderVersionInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version details for the certificate files and certificates read from a reader. Instances come
 * from Builder, but the public setters keep them mutable afterwards.
 */
public class CertificateFilesVersionInfo implements Serializable
{
    /**
     * The seven version parts are filled from strings by ReaderVersionInfo.parse in the Builder,
     * and each stays null until its builder method or setter runs.
     */
    private ReaderVersionInfo flrcVersion;
    private ReaderVersionInfo fsrcVersion;
    private ReaderVersionInfo alrcVersion;
    private ReaderVersionInfo asrcVersion;
    private ReaderVersionInfo brcVersion;
    private ReaderVersionInfo ercVersion;
    private ReaderVersionInfo tarcVersion;
    /**
     * The three certificate parts are filled by CertificateInfo.newInstance in the Builder, and
     * each stays null until set.
     */
    private CertificateInfo imsRootCa;
    private CertificateInfo rkmsSigningCertificate;
    private CertificateInfo rkmsEncryptionCertificate;

    /**
     * Used only by Builder, as the scratch object that its methods fill in.
     */
    private CertificateFilesVersionInfo()
    {
    }

    /**
     * Copies references out of the builder's scratch object. Builder methods replace those
     * references rather than changing them, so calling a builder method after build() leaves an
     * already built object unchanged.
     */
    private CertificateFilesVersionInfo(Builder builder)
    {
        // Reads through the scratch object's getters, so the new object shares part references
        // with the builder but holds its own fields.
        this.flrcVersion = builder.versionInfo.getFlrcVersion();
        this.fsrcVersion = builder.versionInfo.getFsrcVersion();
        this.alrcVersion = builder.versionInfo.getAlrcVersion();
        this.asrcVersion = builder.versionInfo.getAsrcVersion();
        this.brcVersion = builder.versionInfo.getBrcVersion();
        this.ercVersion = builder.versionInfo.getErcVersion();
        this.tarcVersion = builder.versionInfo.getTarcVersion();
        this.imsRootCa = builder.versionInfo.getImsRootCa();
        this.rkmsSigningCertificate = builder.versionInfo.getRkmsSigningCertificate();
        this.rkmsEncryptionCertificate = builder.versionInfo.getRkmsEncryptionCertificate();
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public ReaderVersionInfo getFlrcVersion()
    {
        return flrcVersion;
    }

    /**
     * Replaces only this object's field, because each built object has its own fields and the
     * builder is not affected.
     */
    public void setFlrcVersion(ReaderVersionInfo flrcVersion)
    {
        this.flrcVersion = flrcVersion;
    }

    public ReaderVersionInfo getFsrcVersion()
    {
        return fsrcVersion;
    }

    public void setFsrcVersion(ReaderVersionInfo fsrcVersion)
    {
        this.fsrcVersion = fsrcVersion;
    }

    public ReaderVersionInfo getAlrcVersion()
    {
        return alrcVersion;
    }

    public void setAlrcVersion(ReaderVersionInfo alrcVersion)
    {
        this.alrcVersion = alrcVersion;
    }

    public ReaderVersionInfo getAsrcVersion()
    {
        return asrcVersion;
    }

    public void setAsrcVersion(ReaderVersionInfo asrcVersion)
    {
        this.asrcVersion = asrcVersion;
    }

    public ReaderVersionInfo getBrcVersion()
    {
        return brcVersion;
    }

    public void setBrcVersion(ReaderVersionInfo brcVersion)
    {
        this.brcVersion = brcVersion;
    }

    public ReaderVersionInfo getErcVersion()
    {
        return ercVersion;
    }

    public void setErcVersion(ReaderVersionInfo ercVersion)
    {
        this.ercVersion = ercVersion;
    }

    public ReaderVersionInfo getTarcVersion()
    {
        return tarcVersion;
    }

    public void setTarcVersion(ReaderVersionInfo tarcVersion)
    {
        this.tarcVersion = tarcVersion;
    }

    public CertificateInfo getImsRootCa()
    {
        return imsRootCa;
    }

    public void setImsRootCa(CertificateInfo imsRootCa)
    {
        this.imsRootCa = imsRootCa;
    }

    public CertificateInfo getRkmsSigningCertificate()
    {
        return rkmsSigningCertificate;
    }

    public void setRkmsSigningCertificate(CertificateInfo rkmsSigningCertificate)
    {
        this.rkmsSigningCertificate = rkmsSigningCertificate;
    }

    public CertificateInfo getRkmsEncryptionCertificate()
    {
        return rkmsEncryptionCertificate;
    }

    public void setRkmsEncryptionCertificate(CertificateInfo rkmsEncryptionCertificate)
    {
        this.rkmsEncryptionCertificate = rkmsEncryptionCertificate;
    }

    /**
     * Each method wraps its raw string through the matching newInstance factory. Fields that are
     * never set stay null; toString leaves them out, and equals treats them as null.
     */
    public static class Builder
    {
        /**
         * Created once per Builder. Every builder method writes into this one object, and each
         * build() reads whatever it holds at that moment.
         */
        private CertificateFilesVersionInfo versionInfo;

        public Builder()
        {
            // The private no-argument constructor can be reached here because Builder is nested in
            // the same class.
            versionInfo = new CertificateFilesVersionInfo();
        }

        public Builder flrcVersion(String flrcVersion)
        {
            // parse runs before the setter, so if it throws, the field keeps its earlier value.
            // Calling the same method twice keeps only the last parsed value.
            this.versionInfo.setFlrcVersion(ReaderVersionInfo.parse(flrcVersion));
            return this;
        }

        public Builder fsrcVersion(String fsrcVersion)
        {
            this.versionInfo.setFsrcVersion(ReaderVersionInfo.parse(fsrcVersion));
            return this;
        }

        public Builder alrcVersion(String alrcVersion)
        {
            this.versionInfo.setAlrcVersion(ReaderVersionInfo.parse(alrcVersion));
            return this;
        }

        public Builder asrcVersion(String asrcVersion)
        {
            this.versionInfo.setAsrcVersion(ReaderVersionInfo.parse(asrcVersion));
            return this;
        }

        public Builder brcVersion(String brcVersion)
        {
            this.versionInfo.setBrcVersion(ReaderVersionInfo.parse(brcVersion));
            return this;
        }

        public Builder ercVersion(String ercVersion)
        {
            this.versionInfo.setErcVersion(ReaderVersionInfo.parse(ercVersion));
            return this;
        }

        public Builder tarcVersion(String tarcVersion)
        {
            this.versionInfo.setTarcVersion(ReaderVersionInfo.parse(tarcVersion));
            return this;
        }

        /**
         * CertificateInfo.newInstance expects "commonName;oid;date;". A string missing one of the
         * three semicolons throws StringIndexOutOfBoundsException from this call, and a null
         * string throws NullPointerException.
         */
        public Builder imsRootCa(String imsRootCa)
        {
            // Unlike the version methods, this goes through CertificateInfo.newInstance rather
            // than ReaderVersionInfo.parse.
            this.versionInfo.setImsRootCa(CertificateInfo.newInstance(imsRootCa));
            return this;
        }

        public Builder rkmsSigningCertificate(String rkmsSigningCertificate)
        {
            this.versionInfo.setRkmsSigningCertificate(CertificateInfo.newInstance(rkmsSigningCertificate));
            return this;
        }

        public Builder rkmsEncryptionCertificate(String rkmsEncryptionCertificate)
        {
            this.versionInfo.setRkmsEncryptionCertificate(CertificateInfo.newInstance(rkmsEncryptionCertificate));
            return this;
        }

        /**
         * Can be called more than once, and each call returns a separate object.
         */
        public CertificateFilesVersionInfo build()
        {
            // Copies the current scratch state, so a later builder call followed by build() yields
            // a second object that differs only in the replaced part.
            return new CertificateFilesVersionInfo(this);
        }
    }

    /**
     * Nests each non-null part as a JSON object parsed from that part's own toString(). Each
     * part's text must therefore be a JSON object. A JSONException stops adding keys, and the keys
     * already added are still returned.
     */
    @Override
    public String toString()
    {
        // Keys are added only for parts that are set, so an object with nothing set renders as
        // "{}".
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The null check keeps toString() from being called on an absent part, which would
            // throw NullPointerException rather than the JSONException that the catch handles.
            if(flrcVersion != null)
            {
                jsonObject.put("flrc_version", new JSONObject(flrcVersion.toString()));
            }
            if(fsrcVersion != null)
            {
                jsonObject.put("fsrc_version", new JSONObject(fsrcVersion.toString()));
            }
            if(alrcVersion != null)
            {
                jsonObject.put("alrc_version", new JSONObject(alrcVersion.toString()));
            }
            if(asrcVersion != null)
            {
                jsonObject.put("asrc_version", new JSONObject(asrcVersion.toString()));
            }
            if(brcVersion != null)
            {
                jsonObject.put("brc_version", new JSONObject(brcVersion.toString()));
            }
            if(ercVersion != null)
            {
                jsonObject.put("erc_version", new JSONObject(ercVersion.toString()));
            }
            if(tarcVersion != null)
            {
                jsonObject.put("tarc_version", new JSONObject(tarcVersion.toString()));
            }
            if(imsRootCa != null)
            {
                // The certificate parts go through the same step: each one's text is reparsed as
                // JSON before it is nested.
                jsonObject.put("ims_root_ca", new JSONObject(imsRootCa.toString()));
            }
            if(rkmsSigningCertificate != null)
            {
                jsonObject.put("rkms_signing_certificate", new JSONObject(rkmsSigningCertificate.toString()));
            }
            if(rkmsEncryptionCertificate != null)
            {
                jsonObject.put("rkms_encryption_certificate", new JSONObject(rkmsEncryptionCertificate.toString()));
            }
        }
        catch (JSONException e)
        {
            // The exception is only printed, so callers get a partial JSON string rather than an
            // error.
            e.printStackTrace();
        }
        // org.json writes "/" as "\/". This turns it back, so for example "a\/b" reads "a/b".
        return jsonObject.toString().replace("\\/", "/");
    }

    /**
     * Combines all ten parts through their own hashCode, matching the fields that equals compares.
     */
    @Override
    public int hashCode()
    {
        // Each step multiplies the running total by 31 before adding, so where a value sits
        // matters. An equal part in flrc or in fsrc gives different hashes, and int overflow
        // simply wraps.
        final int prime = 31;
        int result = 1;
        // A null part adds 0 but still takes part in the multiply, which keeps the field positions
        // distinct.
        result = prime * result + ((flrcVersion == null) ? 0 : flrcVersion.hashCode());
        result = prime * result + ((fsrcVersion == null) ? 0 : fsrcVersion.hashCode());
        result = prime * result + ((alrcVersion == null) ? 0 : alrcVersion.hashCode());
        result = prime * result + ((asrcVersion == null) ? 0 : asrcVersion.hashCode());
        result = prime * result + ((brcVersion == null) ? 0 : brcVersion.hashCode());
        result = prime * result + ((ercVersion == null) ? 0 : ercVersion.hashCode());
        result = prime * result + ((tarcVersion == null) ? 0 : tarcVersion.hashCode());
        result = prime * result + ((imsRootCa == null) ? 0 : imsRootCa.hashCode());
        result = prime * result + ((rkmsSigningCertificate == null) ? 0 : rkmsSigningCertificate.hashCode());
        result = prime * result + ((rkmsEncryptionCertificate == null) ? 0 : rkmsEncryptionCertificate.hashCode());
        return result;
    }

    /**
     * Delegates to each part's equals. Two objects are equal only when every part is equal or null
     * on both sides.
     */
    @Override
    public boolean equals(Object obj)
    {
        // The same reference is equal at once, without comparing any parts.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass() is used rather than instanceof, so an instance of a subclass is never equal
        // to an instance of this class, and the result is the same in both directions.
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail, because the check above has already proved that both classes are
        // the same.
        CertificateFilesVersionInfo other = (CertificateFilesVersionInfo) obj;
        // Each block checks both sides for null, so two null parts count as equal, and null on one
        // side only returns false without calling equals.
        if (flrcVersion == null)
        {
            if (other.flrcVersion != null)
                return false;
        }
        else if (!flrcVersion.equals(other.flrcVersion))
            return false;
        if (fsrcVersion == null)
        {
            if (other.fsrcVersion != null)
                return false;
        }
        else if (!fsrcVersion.equals(other.fsrcVersion))
            return false;
        if (alrcVersion == null)
        {
            if (other.alrcVersion != null)
                return false;
        }
        else if (!alrcVersion.equals(other.alrcVersion))
            return false;
        if (asrcVersion == null)
        {
            if (other.asrcVersion != null)
                return false;
        }
        else if (!asrcVersion.equals(other.asrcVersion))
            return false;
        if (brcVersion == null)
        {
            if (other.brcVersion != null)
                return false;
        }
        else if (!brcVersion.equals(other.brcVersion))
            return false;
        if (ercVersion == null)
        {
            if (other.ercVersion != null)
                return false;
        }
        else if (!ercVersion.equals(other.ercVersion))
            return false;
        if (tarcVersion == null)
        {
            if (other.tarcVersion != null)
                return false;
        }
        else if (!tarcVersion.equals(other.tarcVersion))
            return false;
        if (imsRootCa == null)
        {
            if (other.imsRootCa != null)
                return false;
        }
        else if (!imsRootCa.equals(other.imsRootCa))
            return false;
        if (rkmsSigningCertificate == null)
        {
            if (other.rkmsSigningCertificate != null)
                return false;
        }
        else if (!rkmsSigningCertificate.equals(other.rkmsSigningCertificate))
            return false;
        if (rkmsEncryptionCertificate == null)
        {
            if (other.rkmsEncryptionCertificate != null)
                return false;
        }
        else if (!rkmsEncryptionCertificate.equals(other.rkmsEncryptionCertificate))
            return false;
        // Reached only when all ten parts have passed, in the same order that hashCode combines
        // them.
        return true;
    }
}
