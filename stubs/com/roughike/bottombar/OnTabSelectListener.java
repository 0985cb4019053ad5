/*
 * Stand-in for the listener of the bottom bar library (com.roughike:bottom-bar), which no registry
 * serves.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
