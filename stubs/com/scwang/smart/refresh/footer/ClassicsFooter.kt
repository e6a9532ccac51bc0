// Stand-in for SmartRefreshLayout's ClassicsFooter (the served 2.x needs the pre-androidx support library): a line
// of text shown at the bottom of the layout while it loads more; its texts are shared by every footer.
package com.scwang.smart.refresh.footer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class ClassicsFooter(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    companion object {
        /** The pull-up prompt. */
        var 齇籲鱅蠶籲竈鬚颱癵 = "上拉加载更多"

        /** The release prompt. */
        var 貜矡颱 = "释放立即加载"

        /** The loading text. */
        var 竈鼕鷙蠶爩癵 = "正在加载..."

        /** The text while the loaded data is shown. */
        var 鬚鷙爩爩鱅 = "正在刷新..."
    }

    init {
        text = 齇籲鱅蠶籲竈鬚颱癵
    }

    internal fun setLoading(loading: Boolean) {
        text = if (loading) 竈鼕鷙蠶爩癵 else 齇籲鱅蠶籲竈鬚颱癵
    }
}
