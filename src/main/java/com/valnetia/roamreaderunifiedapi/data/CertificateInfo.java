/*
 * Parses a semicolon-separated certificate description into a common name, an OID and a date,
 * storing each empty segment as null. Instances come only from newInstance, which wraps the
 * private parsing constructor. The three final fields then drive equals, hashCode and a JSON
 * rendering in toString that omits null fields.
 */
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateInfo implements Serializable
{
    private static final String logTag = CertificateInfo.class.getSimpleName();
    public static final String COMMON_NAME = "common_name";
    public static final String OID = "oid";
    public static final String DATE = "date";

    public static CertificateInfo newInstance(String infoFromReadVersion)
    {
        return new CertificateInfo(infoFromReadVersion);
    }

    public final String commonName;

    public final String oid;

    public final String date;

    /**
     * @param infoFromReadVersion should be in the format "commonName;oid;date;"
     */
    private CertificateInfo(String infoFromReadVersion)
    {
        // Each segment is read up to the next semicolon, so all three must end with ';' and any
        // text after the third is ignored. For example, "name;1.2;;" yields commonName name, oid
        // 1.2 and date null. A missing semicolon makes indexOf return -1, and substring then
        // throws StringIndexOutOfBoundsException.
        int index1 = infoFromReadVersion.indexOf(";");
        String temp = infoFromReadVersion.substring(0, index1);
        this.commonName = temp.isEmpty() ? null : temp;

        int index2 = infoFromReadVersion.indexOf(";", index1 + 1);
        temp = infoFromReadVersion.substring(index1 + 1, index2);
        this.oid = temp.isEmpty() ? null : temp;

        int index3 = infoFromReadVersion.indexOf(";", index2 + 1);
        temp = infoFromReadVersion.substring(index2 + 1, index3);
        this.date = temp.isEmpty() ? null : temp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CertificateInfo that = (CertificateInfo) o;

        if (this.commonName != null ? !this.commonName.equals(that.commonName)
            : that.commonName != null)
        {
            return false;
        }

        if (this.oid != null ? !this.oid.equals(that.oid) : that.oid != null)
        {
            return false;
        }

        return this.date != null ? this.date.equals(that.date) : that.date == null;

    }

    @Override
    public int hashCode()
    {
        int result = this.commonName != null ? this.commonName.hashCode() : 0;
        result = 31 * result + (this.oid != null ? this.oid.hashCode() : 0);
        result = 31 * result + (this.date != null ? this.date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        JSONObject jsonObject = new JSONObject();

        // If a JSONException occurs it is logged, and any fields put before it still appear in the
        // returned string.
        try
        {
            if(this.commonName != null)
            {
                jsonObject.put(COMMON_NAME, this.commonName);
            }

            if(this.oid != null)
            {
                jsonObject.put(OID, this.oid);
            }

            if(this.date != null)
            {
                jsonObject.put(DATE, this.date);
            }
        }
        catch (JSONException e)
        {
            LogUtils.write(logTag, e);
        }
        return jsonObject.toString();
    }
}
