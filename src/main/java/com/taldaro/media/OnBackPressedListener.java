/*
 * Single-method interface: onBackPressed takes no arguments and returns a boolean.
 */
package com.taldaro.media;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
