// Stand-in for the app's server: each user's monthly budgets, measured against the month's expenses.
package stub.server

import java.math.BigDecimal
import java.time.YearMonth

/** budgetType 1 is the month's total budget (no name), 2 a category budget named after a bill name. */
internal class Budget(val id: Long, val budgetType: Int, val budgetName: String?, var budgetAmount: BigDecimal,
             val yearMonthPeriod: YearMonth)

internal fun KLStubServer.budgetRoutes() {
    // The total first, then the categories; spent is the month's expense, for a category its bills of that name.
    route("getMonthBudget") { call ->
        val user = call.user
        val month = call.body.month("value")
        val expenses = user.bills.filter { it.billType == 2 && YearMonth.from(it.date) == month }
        user.budgets.filter { it.yearMonthPeriod == month }.sortedBy { it.budgetType }.map { budget ->
            val spent = expenses.filter { budget.budgetType == 1 || it.billName == budget.budgetName }
                .fold(BigDecimal.ZERO) { sum, bill -> sum + bill.billAmount }
            val balance = budget.budgetAmount - spent
            mapOf("id" to budget.id, "budgetType" to budget.budgetType, "budgetName" to budget.budgetName,
                "budgetAmount" to money(budget.budgetAmount), "yearMonthPeriod" to month.toString(),
                "expendAmount" to money(spent), "budgetBalanceAmount" to money(balance),
                "budgetBalancePercentage" to percent(balance, budget.budgetAmount),
                "overspendingFlag" to (spent > budget.budgetAmount))
        }
    }

    route("postCreateBudget") { call ->
        val user = call.user
        val body = call.body
        val type = body.int("budgetType")
        val name = when (type) {
            1 -> null
            2 -> body.need("budgetName")
            else -> throw Fail(400, "预算类型错误")
        }
        val month = body.month("yearMonthPeriod")
        val amount = body.amount("budgetAmount")
        if (user.budgets.any { it.yearMonthPeriod == month && it.budgetType == type && it.budgetName == name }) {
            throw Fail(400, if (type == 1) "本月总预算已存在" else "该分类预算已存在")
        }
        user.budgets.add(Budget(newId(), type, name, amount, month))
        raiseTotal(user, month)
        null
    }

    // Only the amount changes; the budget is found by its id.
    route("putBudget") { call ->
        val budget = call.user.budgets.find { it.id == call.body.long("id") } ?: throw Fail(400, "预算不存在")
        budget.budgetAmount = call.body.amount("budgetAmount")
        raiseTotal(call.user, budget.yearMonthPeriod)
        null
    }

    // Deleting the total budget clears the whole month's budgets.
    route("deleteBudget") { call ->
        val user = call.user
        val budget = user.budgets.find { it.id == call.body.long("value") } ?: throw Fail(400, "预算不存在")
        if (budget.budgetType == 1) user.budgets.removeIf { it.yearMonthPeriod == budget.yearMonthPeriod }
        else user.budgets.remove(budget)
        null
    }
}

/** Category budgets above the month's total raise the total to their sum. */
private fun raiseTotal(user: User, month: YearMonth) {
    val total = user.budgets.find { it.yearMonthPeriod == month && it.budgetType == 1 } ?: return
    val sum = user.budgets.filter { it.yearMonthPeriod == month && it.budgetType == 2 }
        .fold(BigDecimal.ZERO) { all, budget -> all + budget.budgetAmount }
    if (sum > total.budgetAmount) total.budgetAmount = sum
}
