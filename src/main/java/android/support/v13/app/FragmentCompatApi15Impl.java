package android.support.v13.app;

/**
 * API 15 level of the chain: nothing of the permission calls changes there, so FragmentCompatBaseImpl's apply.
 */
class FragmentCompatApi15Impl extends FragmentCompatApi14Impl {
}
