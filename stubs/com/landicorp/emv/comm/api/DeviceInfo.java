package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi comm library's search result (a device SDK, not served).
 */
public class DeviceInfo {
    private final CommunicationManagerBase.DeviceCommunicationChannel channel;
    private final String name;
    private final String identifier;

    public DeviceInfo(CommunicationManagerBase.DeviceCommunicationChannel channel, String name, String identifier) {
        this.channel = channel;
        this.name = name;
        this.identifier = identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
