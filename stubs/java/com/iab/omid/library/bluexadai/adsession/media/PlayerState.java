/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai.adsession.media;

public enum PlayerState {
    NORMAL, FULLSCREEN
}
