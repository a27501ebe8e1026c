package android.support.test.espresso;

/**
 * Stand-in for the Espresso idling-resource interface (not served by Maven Central), written from
 * its callers: a resource that tells a test runner whether the app is idle.
 */
public interface IdlingResource {
    String getName();

    boolean isIdleNow();

    void registerIdleTransitionCallback(ResourceCallback callback);

    interface ResourceCallback {
        void onTransitionToIdle();
    }
}
