// Stand-in for the game box library's init callback.
package com.ssy185.sdk.common.base.inerface;

public interface GmtInitListener {
    void onSuccess();

    void onFail(int errorCode);
}
