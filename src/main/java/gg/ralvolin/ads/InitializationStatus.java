/*
 * Immutable pair of a State and a description string, set once in the constructor and handed to
 * OnInitializationCompleteListener.
 */
package gg.ralvolin.ads;

/**
 * The outcome of {@link NowGGAds#initialize}: a state and a description such as "CONNECTED".
 */
public class InitializationStatus {
    private final State mState;
    private final String mDescription;

    public InitializationStatus(State state, String description) {
        mState = state;
        mDescription = description;
    }

    public State getState() {
        return mState;
    }

    public String getDescription() {
        return mDescription;
    }
}
