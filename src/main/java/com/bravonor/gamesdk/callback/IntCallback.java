/*
 * One-method callback that passes a tapped row's adapter position back to whoever owns the list.
 */
package com.bravonor.gamesdk.callback;

/**
 * Reports a tapped row by its position in the adapter.
 */
public interface IntCallback {

    void onResult(int position);
}
