/*
 * Holds the device id that ValnonorSDKManager.init copies into imeil.
 */
package com.valnonor.sdk.domain;

public class DeviceMsg {
    public String imeil = "";
}
