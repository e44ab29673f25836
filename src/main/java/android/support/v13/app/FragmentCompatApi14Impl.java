package android.support.v13.app;

/**
 * API 14 level of the chain: nothing of the permission calls changes there, so FragmentCompatBaseImpl's apply.
 */
class FragmentCompatApi14Impl extends FragmentCompatBaseImpl {
}
