/*
 * ValnonorSDKManager.onRequestPermissionsResult calls onSuccess when the SDK is ready.
 */
package com.valnonor.sdk.domain;

public interface OnInstanceLinstener {
    void onSuccess();
}
