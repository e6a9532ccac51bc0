package shared.core.data.prefs.agreement.state

import com.wx.account.koala.util.SPUtils

/**
 * Whether the user has agreed to the privacy policy and user agreement, kept across starts.
 */
object AgreementState {

    private const val KEY = "agreement_agreed"

    @JvmStatic
    fun isAgreed(): Boolean = SPUtils.getInstance().getBoolean(KEY, false)

    @JvmStatic
    fun setAgreed(agreed: Boolean) {
        SPUtils.getInstance().put(KEY, agreed)
    }
}
