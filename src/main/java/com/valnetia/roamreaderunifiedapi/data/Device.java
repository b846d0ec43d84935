/*
 * Describes one external reader by device type, connection type, name and identifier. Name,
 * identifier and device type can be changed after construction, while the connection type is fixed
 * by the constructor. equals and hashCode both cover all four fields, comparing the enum values by
 * identity and the strings by content.
 */
package com.valnetia.roamreaderunifiedapi.data;

import app.device.ConnectionType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

import java.io.Serializable;

/**
 * References a single mobile reader, by
 * <ul>
 * <li>Device type</li>
 * <li>Name</li>
 * <li>Connection type</li>
 * <li>Identifier</li>
 * </ul>
 */
public final class Device implements Serializable
{

    private DeviceType deviceType;

    /** Defines how the mobile device connects to the external reader. */
    private ConnectionType communicationType = ConnectionType.AudioJack;

    /** Human-readable name of the reader. */
    private String name;

    /** Identifier of the reader. */
    private String identifier;


    /**
     * The only constructor always overwrites the AudioJack field default, so passing null leaves
     * the connection type null.
     */
    public Device(DeviceType deviceType, 
    			ConnectionType communicationType, 
    			String name, 
    			String identifier)
    {
    	this.deviceType = deviceType;
    	this.communicationType = communicationType; 
        this.name = name;
        this.identifier = identifier;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Name, identifier and device type feed hashCode. Changing one on an object used as a HashSet
     * element or HashMap key changes its hash, and the collection can then no longer find it.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public ConnectionType getConnectionType()
    {

        return this.communicationType;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    @Override
    public String toString()
    {
        // Renders two lines: the type, a colon and the name, then the identifier in parentheses
        // followed by the connection type. Each line ends in a newline.
        return this.getDeviceType() + ": " + this.getName() + "\n" + "(" + this.getIdentifier() + ") " + this.getConnectionType() + "\n";
    }

    public DeviceType getDeviceType()
    {
        return this.deviceType;
    }

    public void setDeviceType(DeviceType mDeviceType)
    {
        this.deviceType = mDeviceType;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((communicationType == null) ? 0 : communicationType.hashCode());
        result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Device other = (Device) obj;
        // The enum fields are compared with != because each enum constant is a single instance.
        if (communicationType != other.communicationType)
            return false;
        if (deviceType != other.deviceType)
            return false;
        if (identifier == null)
        {
            if (other.identifier != null)
                return false;
        }
        else if (!identifier.equals(other.identifier))
            return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        return true;
    }
}
