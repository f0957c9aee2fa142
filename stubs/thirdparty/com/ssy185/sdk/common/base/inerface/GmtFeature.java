// Stand-in for the game box library's feature list.
package com.ssy185.sdk.common.base.inerface;

public enum GmtFeature {
    SPEED, SCREEN_RECORD, PIP, SIMULATE_CLICK, SIMULATE_CLICK_REMOTE_PLAN
}
