package android.support.a.a;

/**
 * API 14 level of the chain: nothing of the permission calls changes there, so b's apply.
 */
class e extends b {
}
