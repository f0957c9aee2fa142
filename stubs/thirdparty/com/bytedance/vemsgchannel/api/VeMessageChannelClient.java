// Stand-in for the cloud-runtime message channel client: the app never runs in the cloud runtime
// here, so there is no client to send to and nothing is sent.
package com.bytedance.vemsgchannel.api;

import android.util.Log;

public class VeMessageChannelClient {
    private static VeMessageChannelClient instance;

    public static synchronized VeMessageChannelClient getInstance() {
        if (instance == null) {
            instance = new VeMessageChannelClient();
        }
        return instance;
    }

    public boolean isCloudRuntime() {
        return false;
    }

    public void sendMessageToClient(String message, boolean needAck, long timeout) {
        Log.i("VeMessageChannelClient", "not in the cloud runtime, not sent: " + message);
    }
}
