// Stand-in for the app's server: each user's bills, the month ledger, search, statistics and export.
package stub.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields

/** billType 1 is income ("收入"), 2 is expense ("支出"). */
internal class Bill(val id: Long, val dayId: Long, val billType: Int, val billName: String, val billAmount: BigDecimal,
           val date: LocalDate, val remarks: String?) {
    val billTypeName get() = if (billType == 1) "收入" else "支出"
}

// Weeks start on Monday and week 1 holds January 1st, as the chart screen counts them.
private val weeks = WeekFields.of(DayOfWeek.MONDAY, 1)
private val chineseDate = DateTimeFormatter.ofPattern("yyyy年MM月dd日")

internal fun KLStubServer.billRoutes() {
    // Adds the bills kept on the phone while logged out.
    route("postAllLocalBill") { call ->
        val user = call.user
        val books = call.body.opt("userAccountBooks")?.asJsonArray ?: throw Fail(400, "账单不能为空")
        val bills = books.map { it.asJsonObject }.map { book ->
            val date = book.date("billDate")
            Bill(0, 0, billType(book.opt("billType") ?: book.opt("billTypeName")), book.need("billName"),
                book.amount("billAmount"), date, book.str("remarks"))
        }
        for (b in bills) {
            user.bills.add(Bill(newId(), user.dayIds.getOrPut(b.date) { newId() }, b.billType, b.billName,
                b.billAmount, b.date, b.remarks))
        }
        null
    }

    route("getMonthBill") { call ->
        val user = call.user
        val month = call.body.month("value")
        val months = user.bills.map { YearMonth.from(it.date) }
        val bills = user.bills.filter { YearMonth.from(it.date) == month }
        mapOf("totalIncomeAmount" to money(total(bills, 1)), "totalExpenditureAmount" to money(total(bills, 2)),
            "lastMonth" to (months.filter { it < month }.maxOrNull()?.toString() ?: ""),
            "nextMonth" to (months.filter { it > month }.minOrNull()?.toString() ?: ""),
            "dailyBillDetailList" to days(bills))
    }

    route("deleteBill") { call ->
        val id = call.body.long("value")
        if (!call.user.bills.removeIf { it.id == id }) throw Fail(400, "账单不存在")
        null
    }

    route("deleteDayBill") { call ->
        val id = call.body.long("value")
        if (!call.user.bills.removeIf { it.dayId == id }) throw Fail(400, "账单不存在")
        null
    }

    // Days holding bills whose name or remarks contain the word, newest first, with only those bills.
    route("getSearchBill") { call ->
        val word = call.body.str("likeName")?.trim() ?: ""
        val bills = call.user.bills.filter { word.isNotEmpty() && (word in it.billName || word in (it.remarks ?: "")) }
        page(days(bills), call.body)
    }

    // The weeks, months and years from the first bill (of billName, if given) up to now.
    route("getBillTime") { call ->
        val name = call.body.str("billName")
        val today = LocalDate.now()
        val dates = call.user.bills.filter { name == null || it.billName == name }.map { it.date } + today
        val first = dates.minOrNull()!!
        val last = dates.maxOrNull()!!
        val weekList = ArrayList<Map<String, Any>>()
        var monday = first.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        while (monday <= last) {
            val year = monday.get(weeks.weekBasedYear())
            val week = monday.get(weeks.weekOfWeekBasedYear())
            val indexName = when {
                monday == today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) -> "本周"
                year == today.get(weeks.weekBasedYear()) -> "第${week}周"
                else -> "${year}年第${week}周"
            }
            weekList.add(period(week, indexName, year))
            monday = monday.plusWeeks(1)
        }
        val monthList = ArrayList<Map<String, Any>>()
        var month = YearMonth.from(first)
        while (month <= YearMonth.from(last)) {
            val indexName = when {
                month == YearMonth.from(today) -> "本月"
                month.year == today.year -> "${month.monthValue}月"
                else -> "${month.year}年${month.monthValue}月"
            }
            monthList.add(period(month.monthValue, indexName, month.year))
            month = month.plusMonths(1)
        }
        val yearList = (first.year..last.year).map { period(it, if (it == today.year) "今年" else "${it}年", it) }
        mapOf("weekList" to weekList, "monthList" to monthList, "yearList" to yearList)
    }

    // statisticsMode 1: the days of a week, 2: the days of a month, 3: the months of a year.
    route("getBillChart") { call ->
        val body = call.body
        val year = body.int("year") ?: throw Fail(400, "缺少参数year")
        val mode = body.int("statisticsMode")
        val points = when (mode) {
            1 -> {
                val week = body.int("week")?.takeIf { it in 1..53 } ?: throw Fail(400, "周数错误")
                val start = LocalDate.of(year, 1, 1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                    .plusWeeks(week - 1L)
                (0L..6L).map { start.plusDays(it) to start.plusDays(it) }
            }
            2 -> {
                val month = YearMonth.of(year, body.int("monthly")?.takeIf { it in 1..12 } ?: throw Fail(400, "月份错误"))
                (1..month.lengthOfMonth()).map { month.atDay(it) to month.atDay(it) }
            }
            3 -> (1..12).map { YearMonth.of(year, it).atDay(1) to YearMonth.of(year, it).atEndOfMonth() }
            else -> throw Fail(400, "统计方式错误")
        }
        val name = body.str("billName")
        val bills = call.user.bills.filter {
            it.billType == body.int("billType") && (name == null || it.billName == name) &&
                it.date in points.first().first..points.last().second
        }
        val sum = total(bills)
        mapOf("totalAmount" to money(sum),
            "averageAmount" to money(sum.divide(BigDecimal(points.size), 2, RoundingMode.HALF_UP)),
            "statisticsDataList" to points.map { (start, end) ->
                mapOf("index" to if (mode == 3) start.monthValue else start.dayOfMonth,
                    "statisticsAmount" to money(total(bills.filter { it.date in start..end })),
                    "indexStartDate" to start.toString(), "indexEndDate" to end.toString())
            },
            "typeStatisticsList" to bills.groupBy { it.billName }.map { it.key to total(it.value) }
                .sortedByDescending { it.second }
                .map { (billName, amount) ->
                    mapOf("billName" to billName, "billAmount" to money(amount), "percentage" to percent(amount, sum))
                })
    }

    route("getBillList") { call -> mapOf("list" to findBills(call)) }

    route("getBillDetails") { call -> findBills(call) }

    route("exportDataList") { call ->
        val start = call.body.date("startDate")
        val end = call.body.date("endDate")
        if (start > end) throw Fail(400, "开始日期不能晚于结束日期")
        call.user.bills.filter { it.date in start..end }.sortedWith(compareBy({ it.date }, { it.id })).map {
            mapOf("billAmount" to it.billAmount.toDouble(), "billTypeName" to it.billTypeName,
                "billName" to it.billName, "billDate" to it.date.toString(), "remarks" to it.remarks)
        }
    }
}

private fun billType(value: JsonElement?): Int = when (value?.asString) {
    "1", "收入" -> 1
    "2", "支出" -> 2
    else -> throw Fail(400, "账单类型错误")
}

private fun total(bills: List<Bill>, type: Int? = null): BigDecimal =
    bills.filter { type == null || it.billType == type }.fold(BigDecimal.ZERO) { sum, bill -> sum + bill.billAmount }

private fun period(index: Int, indexName: String, year: Int) = mapOf("index" to index, "indexName" to indexName, "year" to year)

private fun <T> page(list: List<T>, body: JsonObject): List<T> {
    val pageNum = (body.int("pageNum") ?: 1).coerceAtLeast(1)
    val pageSize = (body.int("pageSize") ?: 20).coerceAtLeast(1)
    return list.drop((pageNum - 1) * pageSize).take(pageSize)
}

/** Days newest first, each with its totals and its bills, newest first. */
private fun days(bills: List<Bill>) = bills.groupBy { it.date }.toSortedMap(reverseOrder()).map { (date, list) ->
    mapOf("id" to list[0].dayId, "billDate" to date.toString(), "incomeAmount" to money(total(list, 1)),
        "expenditureAmount" to money(total(list, 2)),
        "userAccountBooks" to list.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "dailyBillId" to it.dayId, "billType" to it.billType, "billTypeName" to it.billTypeName,
                "billName" to it.billName, "billAmount" to money(it.billAmount), "billDate" to date.toString(),
                "remarks" to it.remarks)
        })
}

/** The bills of a type, name and date range, by amount or by date (both largest first), one page. */
private fun findBills(call: Call): List<Map<String, Any?>> {
    val body = call.body
    val type = body.int("billType")
    val name = body.str("billName")
    val start = body.str("startDate")?.let { body.date("startDate") }
    val end = body.str("endDate")?.let { body.date("endDate") }
    val bills = call.user.bills.filter {
        (type == null || it.billType == type) && (name == null || it.billName == name) &&
            (start == null || it.date >= start) && (end == null || it.date <= end)
    }
    val sorted = if (body.str("sortField") == "bill_amount") {
        bills.sortedWith(compareByDescending<Bill> { it.billAmount }.thenByDescending { it.date })
    } else {
        bills.sortedWith(compareByDescending<Bill> { it.date }.thenByDescending { it.id })
    }
    return page(sorted, body).map {
        mapOf("id" to it.id, "billType" to it.billType, "billTypeName" to it.billTypeName, "billName" to it.billName,
            "billAmount" to money(it.billAmount), "billDate" to it.date.format(chineseDate), "remarks" to it.remarks)
    }
}
