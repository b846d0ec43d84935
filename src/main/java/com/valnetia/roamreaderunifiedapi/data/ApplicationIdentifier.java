/*
 * Holds one application identifier entry and builds the length-prefixed hex string that
 * getFormattedString returns. Two public constructors take the AID as RID and PIX parts and
 * forward to a private one. The contactless variant also carries floor, CVM and transaction
 * limits, terminal capabilities and TLV data. A third constructor takes a whole AID with a label
 * and leaves the parts null. getAID and toString work from either form, but equals and hashCode
 * compare the raw fields rather than getAID(), so the same AID built both ways does not compare
 * equal.
 */
package com.valnetia.roamreaderunifiedapi.data;

import java.io.Serializable;

/**
 * Represents an AID (Application Identifier) for reader tags.
 *
 */
public final class ApplicationIdentifier implements Serializable
{

    /** e.g. FFFFFFFFFF. */
    private String aid;

    /**
     * Left null by the three-argument constructor, which stores the whole AID in aid instead;
     * getAID() joins these two only when aid is null.
     */
    private String rid;
    private String pix;
    private String terminalApplicationVersion;
    private String lowestSupportedIccApplicationVersion;
    private String priorityIndex;
    private String applicationSelectionFlags;
    private String applicationLabel;
    private String tlvData;
    private String termCaps;
    private String txnLimit;
    private String cvmLimit;
    private String floorLimit;
    /**
     * True only when built through the contactless constructor. getFormattedString() checks it to
     * decide whether the limits, terminal capabilities and TLV block are appended, and equals and
     * hashCode include it.
     */
    private boolean contactless = false;

    /**
     * Convenience constructor to create non-CTLS application identifiers.
     */
    public ApplicationIdentifier(String RID,
                                 String PIX,
                                 String TerminalApplicationVersion,
                                 String LowestSupportedICCApplicationVersion,
                                 String PriorityIndex,
                                 String ApplicationSelectionFlags)
    {
        // Marks the entry non-contactless and passes null for the five contactless-only values,
        // which getFormattedString() then does not read.
        this(false, RID, PIX, TerminalApplicationVersion,
                LowestSupportedICCApplicationVersion,
                PriorityIndex,
                ApplicationSelectionFlags,
                null, null, null, null, null);
    }

    /**
     * Convenience constructor to create CTLS application identifiers.
     */
    public ApplicationIdentifier(String RID,
                                 String PIX,
                                 String TerminalApplicationVersion,
                                 String LowestSupportedICCApplicationVersion,
                                 String PriorityIndex,
                                 String ApplicationSelectionFlags,
                                 String FloorLimit,
                                 String CVMLimit,
                                 String TxnLimit,
                                 String TermCaps,
                                 String TLVData)
    {
        // Marks the entry contactless, so getFormattedString() appends FloorLimit, CVMLimit,
        // TxnLimit and TermCaps in that order, then TLVData with a length prefix. TLVData must be
        // non-null because its length is taken there.
        this(true, RID, PIX, TerminalApplicationVersion,
                LowestSupportedICCApplicationVersion,
                PriorityIndex,
                ApplicationSelectionFlags,
                FloorLimit,
                CVMLimit,
                TxnLimit,
                TermCaps,
                TLVData);
    }

    /**
     * Primary constructor to create application identifiers.
     */
    private ApplicationIdentifier(boolean contactlessAID,
                                  String RID,
                                  String PIX,
                                  String TerminalApplicationVersion,
                                  String LowestSupportedICCApplicationVersion,
                                  String PriorityIndex,
                                  String ApplicationSelectionFlags,
                                  String FloorLimit,
                                  String CVMLimit,
                                  String TxnLimit,
                                  String TermCaps,
                                  String TLVData)
    {
        // Reached only from the two RID/PIX constructors. The aid and applicationLabel fields stay
        // null here, so getAID() falls back to RID plus PIX.
        this.contactless = contactlessAID;
        this.rid = RID;
        this.pix = PIX;
        this.terminalApplicationVersion = TerminalApplicationVersion;
        this.lowestSupportedIccApplicationVersion = LowestSupportedICCApplicationVersion;
        this.priorityIndex = PriorityIndex;
        this.applicationSelectionFlags = ApplicationSelectionFlags;
        this.floorLimit = FloorLimit;
        this.cvmLimit = CVMLimit;
        this.txnLimit = TxnLimit;
        this.termCaps = TermCaps;
        this.tlvData = TLVData;
    }

    /**
     * Builds an entry from a whole AID string plus a label. contactless stays false and every
     * RID/PIX-based field stays null, so only aid, priorityIndex and applicationLabel carry
     * values.
     */
    public ApplicationIdentifier(String AID, String PriorityIndex, String applicationLabel)
    {
        this.aid = AID;
        this.priorityIndex = PriorityIndex;
        this.applicationLabel = applicationLabel;
    }

    public String getAID()
    {
        // A whole AID given to the three-argument constructor takes precedence. Otherwise the AID
        // is rebuilt by concatenation, for example RID A000000003 and PIX 1010 give
        // A0000000031010.
        if (this.aid != null)
        {
            return this.aid;
        }
        else
        {
            return rid + pix;
        }
    }

    public String getRID()
    {
        return this.rid;
    }

    public String getPIX()
    {
        return this.pix;
    }

    public String getTerminalApplicationVersion()
    {
        return this.terminalApplicationVersion;
    }

    public String getLowestSupportedICCApplicationVersion()
    {
        return this.lowestSupportedIccApplicationVersion;
    }

    public String getPriorityIndex()
    {
        return this.priorityIndex;
    }

    public String getApplicationSelectionFlags()
    {
        return this.applicationSelectionFlags;
    }

    public String getApplicationLabel()
    {
        return this.applicationLabel;
    }

    public String getCVMLimit()
    {
        return this.cvmLimit;
    }

    public String getFloorLimit()
    {
        return this.floorLimit;
    }

    public String getTLVData()
    {
        return this.tlvData;
    }

    public String getTermCaps()
    {
        return this.termCaps;
    }

    public String getTxnLimit()
    {
        return this.txnLimit;
    }

    /**
     * Builds the hex record in this order: a one-byte AID length, the AID, the two application
     * versions, the priority index and the selection flags. Contactless entries then add the four
     * limit and capability fields and a TLV block with a two-byte length prefix. Fields are
     * appended as given, with no padding or validation.
     */
    public String getFormattedString()
    {
        StringBuilder builder = new StringBuilder();
        String strAID = getRID() + getPIX();
        // The length is counted in bytes at two hex characters each and written as two uppercase
        // hex digits. For example, the 14-character AID A0000000031010 gives 7, written 07.
        builder.append(String.format("%02X", strAID.length() / 2));
        builder.append(strAID);
        builder.append(getTerminalApplicationVersion());
        builder.append(getLowestSupportedICCApplicationVersion());
        builder.append(getPriorityIndex());
        builder.append(getApplicationSelectionFlags());

        if (contactless)
        {
            builder.append(getFloorLimit());
            builder.append(getCVMLimit());
            builder.append(getTxnLimit());
            builder.append(getTermCaps());
            String tlvStr = getTLVData();
            // The TLV length uses four hex digits. For example, 6 hex characters are 3 bytes,
            // written 0003, and a 600-character block gives 300, written 012C.
            builder.append(String.format("%04X", tlvStr.length() / 2));
            builder.append(tlvStr);
        }

        return builder.toString();
    }

    /**
     * Mixes every field, the same set that equals compares, so equal objects always share a hash.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aid == null) ? 0 : aid.hashCode());
        result = prime * result + ((applicationLabel == null) ? 0 : applicationLabel.hashCode());
        result = prime * result + ((applicationSelectionFlags == null) ? 0 : applicationSelectionFlags.hashCode());
        result = prime * result + ((cvmLimit == null) ? 0 : cvmLimit.hashCode());
        result = prime * result + ((floorLimit == null) ? 0 : floorLimit.hashCode());
        result = prime * result + ((lowestSupportedIccApplicationVersion == null) ? 0 : lowestSupportedIccApplicationVersion.hashCode());
        result = prime * result + ((pix == null) ? 0 : pix.hashCode());
        result = prime * result + ((priorityIndex == null) ? 0 : priorityIndex.hashCode());
        result = prime * result + ((rid == null) ? 0 : rid.hashCode());
        result = prime * result + ((tlvData == null) ? 0 : tlvData.hashCode());
        result = prime * result + ((termCaps == null) ? 0 : termCaps.hashCode());
        result = prime * result + ((terminalApplicationVersion == null) ? 0 : terminalApplicationVersion.hashCode());
        result = prime * result + ((txnLimit == null) ? 0 : txnLimit.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (contactless ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match; the class is final, so no subclass instance can reach
        // this check.
        if (getClass() != obj.getClass())
            return false;
        ApplicationIdentifier other = (ApplicationIdentifier) obj;
        if (aid == null)
        {
            if (other.aid != null)
                return false;
        }
        else if (!aid.equals(other.aid))
            return false;
        if (applicationLabel == null)
        {
            if (other.applicationLabel != null)
                return false;
        }
        else if (!applicationLabel.equals(other.applicationLabel))
            return false;
        if (applicationSelectionFlags == null)
        {
            if (other.applicationSelectionFlags != null)
                return false;
        }
        else if (!applicationSelectionFlags.equals(other.applicationSelectionFlags))
            return false;
        if (cvmLimit == null)
        {
            if (other.cvmLimit != null)
                return false;
        }
        else if (!cvmLimit.equals(other.cvmLimit))
            return false;
        if (floorLimit == null)
        {
            if (other.floorLimit != null)
                return false;
        }
        else if (!floorLimit.equals(other.floorLimit))
            return false;
        if (lowestSupportedIccApplicationVersion == null)
        {
            if (other.lowestSupportedIccApplicationVersion != null)
                return false;
        }
        else if (!lowestSupportedIccApplicationVersion.equals(other.lowestSupportedIccApplicationVersion))
            return false;
        if (pix == null)
        {
            if (other.pix != null)
                return false;
        }
        else if (!pix.equals(other.pix))
            return false;
        if (priorityIndex == null)
        {
            if (other.priorityIndex != null)
                return false;
        }
        else if (!priorityIndex.equals(other.priorityIndex))
            return false;
        if (rid == null)
        {
            if (other.rid != null)
                return false;
        }
        else if (!rid.equals(other.rid))
            return false;
        if (tlvData == null)
        {
            if (other.tlvData != null)
                return false;
        }
        else if (!tlvData.equals(other.tlvData))
            return false;
        if (termCaps == null)
        {
            if (other.termCaps != null)
                return false;
        }
        else if (!termCaps.equals(other.termCaps))
            return false;
        if (terminalApplicationVersion == null)
        {
            if (other.terminalApplicationVersion != null)
                return false;
        }
        else if (!terminalApplicationVersion.equals(other.terminalApplicationVersion))
            return false;
        if (txnLimit == null)
        {
            if (other.txnLimit != null)
                return false;
        }
        else if (!txnLimit.equals(other.txnLimit))
            return false;
        // Two entries with identical parts but different contactless flags are not equal.
        if (contactless != other.contactless)
            return false;
        return true;
    }

    /**
     * Returns a human-friendly string in the form AID + "," + application label + "," + priority index.
     */
    @Override
    public String toString()
    {
        // Uses getAID(), so entries built from RID and PIX show the joined AID. Their
        // applicationLabel is null and is appended as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append(getAID() + ",");
        builder.append(getApplicationLabel() + ",");
        builder.append(getPriorityIndex());
        return builder.toString();
    }
}
