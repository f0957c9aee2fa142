/*
 * Adds nothing to FragmentActivity; subclasses get its fragment support.
 */
package com.valnonor.sdk.ui;

public class BaseActivity extends androidx.fragment.app.FragmentActivity {
}
