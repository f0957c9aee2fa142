// Stand-in for the cloud-play message helper: the app never runs on the cloud here, so there is
// no connection to close.
package com.xcloudplay.messagesdk;

public class MessageSdkHelper {

    public static boolean isRunningOnCloud() {
        return false;
    }

    public static void disconnect() {
    }
}
