/*
 * Sets up the diary tab: it pads its top bar clear of the status bar and gives the diary list a
 * vertical layout manager. No adapter or data is attached to the list here.
 */
package app.module.core.core.diary

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.StatusBarUtil

/**
 * The diary tab: its title bar and the (empty) diary list.
 */
class DiaryFragment : BaseFragment() {

    override fun setLayoutResId(): Int = R.layout.fragment_diary

    override fun initView() {
        // Pads the title bar so its content sits below the status bar.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_diary_top))
        requireView().findViewById<RecyclerView>(R.id.rcv_diary).layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Left empty; the tab loads no data.
     */
    override fun initData() {}
}
