package com.sh.sdk.shareinstall.helper.reader;

import java.util.Map;

/**
 * The channel that a channel-packaging tool wrote into the APK, and the other keys beside it.
 */
public class ChannelInfo {
    /**
     * From the reader, channel is "" when the JSON has no "channel" key. extraInfo holds every
     * other key as a string.
     */
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
