package android.test;

/**
 * Stand-in for the platform test library's AndroidTestCase, which is not on Robolectric's class
 * path. BallTracker extends it and uses nothing of it.
 */
public class AndroidTestCase {
}
