/*
 * Declares no methods, so implementing it adds nothing to a class.
 */
package com.valnonor.sdk.domain;

public interface OnChargerListener {
}
