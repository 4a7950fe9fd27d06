/*
 * Single-method interface: onToolbarClick takes no arguments and returns nothing.
 */
package com.taldaro.media;

public interface OnToolbarClickListener {
    void onToolbarClick();
}
