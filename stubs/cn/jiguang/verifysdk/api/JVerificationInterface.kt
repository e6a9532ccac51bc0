// Stand-in for JiGuang's one-tap sign-in SDK (JVerification), a sign-in service that isn't rebuilt:
// no one-tap page is ever open here, so closing it reports that the service is unavailable.
package cn.jiguang.verifysdk.api

object JVerificationInterface {

    const val CODE_UNAVAILABLE = -1

    @JvmStatic
    fun dismissLoginAuthActivity(needCloseAnim: Boolean, listener: (Int, String) -> Unit) {
        listener(CODE_UNAVAILABLE, "one-tap sign-in is unavailable")
    }
}
