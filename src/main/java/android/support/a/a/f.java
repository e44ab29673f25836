package android.support.a.a;

/**
 * API 15 level of the chain: nothing of the permission calls changes there, so b's apply.
 */
class f extends e {
}
