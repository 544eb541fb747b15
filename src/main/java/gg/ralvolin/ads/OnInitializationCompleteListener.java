/*
 * One-method callback that receives the InitializationStatus once initialization has an outcome.
 */
package gg.ralvolin.ads;

/**
 * Called once {@link NowGGAds#initialize} knows whether ads can be shown.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
