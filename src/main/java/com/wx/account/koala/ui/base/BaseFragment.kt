/*
 * Template for the fragments: onCreateView inflates setLayoutResId, and once the view exists
 * onViewCreated calls initView and then initData, so both can use requireView. Like BaseActivity,
 * it holds one lazily created ProgressDialog, and it dismisses that dialog when the view is
 * destroyed rather than when the fragment is.
 */
package com.wx.account.koala.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates setLayoutResId(), then runs initView and initData once the view exists.
 */
abstract class BaseFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs again each time the view is recreated, for example when the fragment comes back
        // from the back stack.
        initView()
        initData()
    }

    fun showProgressDialog(resId: Int) {
        showProgressDialog(getString(resId))
    }

    fun showProgressDialog(message: String) {
        if (progressDialog == null) {
            // Built on the host activity, so the first call needs the fragment to be attached.
            progressDialog = ProgressDialog(requireActivity())
        }
        progressDialog!!.setMessage(message)
        progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        // Dismissed here rather than in onDestroy, because the view, and the screen it stands on,
        // can go away while the fragment lives on.
        dismissProgressDialog()
        super.onDestroyView()
    }
}
