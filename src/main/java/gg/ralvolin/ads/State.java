/*
 * Two readiness values carried by InitializationStatus, READY or NOT_READY.
 */
package gg.ralvolin.ads;

/**
 * Whether the SDK can show ads.
 */
public enum State {
    READY,
    NOT_READY
}
