/*
 * Lets the user pick a start and end date, checks the range, and exports the bills in that range
 * as a CSV file. initView fills both date fields. Each date row opens a DateDialog whose choice
 * setDialog writes back and verifyTime checks, and the confirm button repeats those checks as hard
 * stops before exportBills. exportBills runs on an IO coroutine kept in launch, posts the range in
 * dateMap, writes records through the shared fw and passes the file to ShareFile.
 */
package com.wx.account.koala.ui.home.out

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.DateUtil
import com.wx.account.koala.util.FileUtils
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.ShareFile
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils
import com.wx.account.koala.util.isInternetAvailable
import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.wx.account.koala.util.ToastUtils2
import lib.common.base.core.dialog.DateDialog

class KLOutToActivity : BaseActivity() {
    /**
     * Holds the running export job; exportBills reads it to refuse a second run, and onDestroy
     * cancels it.
     */
    var launch: Job? = null
    /**
     * Replaced on every tap of a date row; setDialog's listener reads this field when it fires, so
     * it acts on the latest dialog.
     */
    var dateDialog: DateDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_out_to_c_s_v
    }

    override fun initData() {
        // Each tap builds a new dialog seeded with the field's current text, so the picker opens
        // on the date shown. setDialog must run after dateDialog is assigned, since its listener
        // dereferences the field.
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_start), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dateDialog =
                    DateDialog(this@KLOutToActivity, findViewById<TextView>(R.id.tv_start_time).text.toString())
                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(findViewById<TextView>(R.id.tv_start_time))
                dateDialog!!.show()
            }
        })
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_end), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dateDialog =
                    DateDialog(this@KLOutToActivity, findViewById<TextView>(R.id.tv_end_time).text.toString())
                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(findViewById<TextView>(R.id.tv_end_time))
                dateDialog!!.show()
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.btn_confirm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Same checks as verifyTime, but a failure here returns before exportBills. Equal
                // start and end dates pass; a start after the end does not.
                val startDate: CharSequence = findViewById<TextView>(R.id.tv_start_time).text
                val endDate: CharSequence = findViewById<TextView>(R.id.tv_end_time).text
                // 将字符串转为时间格式并进行比较
                val st: Date = SimpleDateFormat("yyyy-MM-dd").parse(startDate as String)
                val se: Date = SimpleDateFormat("yyyy-MM-dd").parse(endDate as String)
                if (st.time > se.time) {
                    ToastUtils2.showToast("结束时间必须大于等于开始时间")
                    return
                }
                val intervalDays1: Long = DateUtil.getIntervalDays(startDate.toString(), endDate.toString())

                // 计算两个日期之间相隔的天数
                if (intervalDays1 > 366) {
                     ToastUtils2.showToast("目标范围不能超出366天")
                     return
                }
                exportBills()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        // Both defaults use the yyyy-MM-dd pattern that the confirm checks and exportBills parse
        // back, so the defaults pass the checks unchanged.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        //开始时间：当前时间偏移 -30
        val preDate: Date =
            DateUtil.appendTime(Date(System.currentTimeMillis()), -30)
        val date: String = formatter.format(preDate)
        findViewById<TextView>(R.id.tv_start_time).text = date
        //获取当前时间
        val date1 = formatter.format(Date(System.currentTimeMillis()))
        findViewById<TextView>(R.id.tv_end_time).text = date1
    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }

    /**
     * Request body for exportDataList; the map is reused, and each export overwrites its startDate
     * and endDate keys.
     */
    val dateMap = mutableMapOf<String, Any>()
    /**
     * Opened inside the export coroutine and closed in its finally block.
     */
    var fw: FileWriter?=null
    val path1 = Environment.getExternalStorageDirectory().toString() + "/" + "MyTest"
    val file: File = File(path1)
    var view: View? = null
    fun exportBills() {
        // A confirm while an export still runs is ignored, since the export's writer and job are
        // single fields.
        if (launch?.isActive == true) return
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 定义CSV文件路径和文件名
                    val file1 = File(FileUtils.getDir(this@KLOutToActivity).absolutePath + "/"+resources.getString(R.string.app_name))
                    if (!file1.exists()) {
                        // 创建不存在的目录
                        file1.mkdirs()
                    }
                    // The name is built only from the app name and both date fields, so exporting
                    // the same range again targets the same file, and FileWriter truncates it.
                    val fileName =
                        resources.getString(R.string.app_name)+"账单"+"${findViewById<TextView>(R.id.tv_start_time).text}" + " 至 " + "${findViewById<TextView>(R.id.tv_end_time).text}" + ".csv"

                    val myFile = File(file1,fileName)

                    // 创建CSV文件写入器
                    fw = FileWriter(myFile)

                    val calendar = Calendar.getInstance()

                    // 设置开始时间为用户选择的日期
                    calendar.time = DateUtil.strToDate(findViewById<TextView>(R.id.tv_start_time).text.toString(),"yyyy-MM-dd")
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val startDate: String = sdf.format(calendar.time)
                    val endCalendar = Calendar.getInstance()

                    // 设置结束时间为用户选择的日期
                    endCalendar.time = DateUtil.strToDate(findViewById<TextView>(R.id.tv_end_time).text.toString(),"yyyy-MM-dd")
                    val endDate: String = sdf.format(endCalendar.time)
                    dateMap["startDate"] = startDate
                    dateMap["endDate"] = endDate
                    val exportDataList =
                        KLRetrofitClient(NEW_URL).service.exportDataList(dateMap)
                    // Only code 200 counts as success. Any other code sends the user to login when
                    // ToastUtils2.isTokenInvalid accepts it, or else shows the server's message.
                    if (exportDataList.code == 200) {
                        if (exportDataList.data!=null&&exportDataList.data!!.size>0){
                            // 写入表头
                            fw!!.write("日期,收支类型,类别,金额,备注,\n")
                            // 遍历记录，写入CSV文件
                            for (record in exportDataList.data!!) {
                                // The amount goes through BigDecimal and the "#.00" pattern,
                                // giving two decimals, then gets a sign from the type: an expense
                                // of 12.5 is written as -12.50, an income of 12.5 as +12.50.
                                val billAmount: Double = record.billAmount
                                val bigDecimal = BigDecimal(billAmount)
                                val df = DecimalFormat("#.00")
                                var c = df.format(bigDecimal)
                                if (TextUtils.equals(record.billTypeName, "支出")) {
                                    c = "-$c"
                                } else if (TextUtils.equals(record.billTypeName, "收入")) {
                                    c = "+$c"
                                } else {
                                    // Records whose type is neither expense nor income are left
                                    // out of the file.
                                    continue
                                }
                                fw!!.write(
                                    record.billDate + "," + record.billTypeName + "," + csv(record.billName) + "," + c + "," + csv(record.remarks) + "\n"
                                )
                            }
                            // Flushed before ShareFile opens the file, so the written rows are on
                            // disk; the close happens later in finally.
                            fw!!.flush()
                            ShareFile.openFileByApp(this@KLOutToActivity,myFile)
                        }else{
                            ToastUtils2.showToast("该时间段无数据")
                        }

                    } else {
                        if (ToastUtils2.isTokenInvalid(exportDataList.code, exportDataList.message)) {
                            ToastUtils2.toLogin(this@KLOutToActivity)
                        } else {
                            ToastUtils2.showToast(exportDataList.message)
                        }
                    }

                } catch (e: Exception) {
                    // Any exception, from creating the folder to the request, ends the export with
                    // its text shown; finally still closes the writer.
                    ToastUtils2.showToast(e.toString())

                } finally {
                    try {
                        fw?.close()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            }
        } else {
            ToastUtils2.showToast("网络连接失败")
        }

    }

    // A field with a comma, a quote or a line break is quoted and its quotes doubled, so it stays
    // one CSV field. Other fields are written as they are.
    private fun csv(field: String?): String {
        // A null field is written as an empty field. Example: the text a"b becomes "a""b", while
        // text with none of those characters passes unchanged.
        val text = field ?: ""
        return if (text.contains(Regex("[,\"\r\n]"))) "\"" + text.replace("\"", "\"\"") + "\"" else text
    }

    /**
     * Binds the current dateDialog to one TextView. Confirming writes the chosen string into it,
     * dismisses the dialog and rechecks the range; cancelling only dismisses.
     */
    fun setDialog(textView: TextView) {
        dateDialog!!.setOnDateSelectListener(object : DateDialog.OnDateSelectListener {
            override fun onNo() {
                dateDialog!!.dismiss()
            }

            override fun onYes(string: String) {
                textView.text = string
                dateDialog!!.dismiss()
                verifyTime()
            }
        })
    }
    /**
     * Only shows warnings and never blocks, so an invalid range can stay on screen until confirm
     * rejects it.
     */
    fun verifyTime() {
        val startDate: CharSequence = findViewById<TextView>(R.id.tv_start_time).text
        val endDate: CharSequence = findViewById<TextView>(R.id.tv_end_time).text
        // 将字符串转为时间格式并进行比较
        val st: Date = SimpleDateFormat("yyyy-MM-dd").parse(startDate as String)
        val se: Date = SimpleDateFormat("yyyy-MM-dd").parse(endDate as String)
        if (st.time > se.time) {
            ToastUtils.showLong("结束时间必须大于等于开始时间")
        }

        val intervalDays1: Long = DateUtil.getIntervalDays(startDate.toString(), endDate.toString())
        // 计算两个日期之间相隔的天数
        if (intervalDays1 > 366) {
            ToastUtils.showLong("目标范围不能超出366天")
        }
    }

}
