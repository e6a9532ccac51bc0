/*
 * Holds one process-wide instance around a single writable SQLite database with three tables:
 * budget rows tagged by type, one update-time row per type, and a bill table with only an id and
 * an is_budget flag. The database is opened when the instance is built, so the first getInstance
 * call does disk work on the caller's thread. Every method writes at once and returns nothing.
 */
package com.wx.account.koala.ui.home

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.wx.account.koala.app.KLMyApplication

/**
 * The local budget store (SQLite): budgets and their update times by type (Constants), and the bills'
 * counted-in-a-budget mark.
 */
class KLDaoUtils private constructor() {

    /**
     * Uses the application context, so the open database does not keep any activity alive.
     */
    private val db: SQLiteDatabase = object : SQLiteOpenHelper(KLMyApplication.CONTEXT, "kl_budget.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE budget (id INTEGER PRIMARY KEY, type INTEGER, name TEXT, amount TEXT)")
            // Type is the primary key, so each type holds at most one time.
            db.execSQL("CREATE TABLE budget_time (type INTEGER PRIMARY KEY, time INTEGER)")
            db.execSQL("CREATE TABLE bill (id INTEGER PRIMARY KEY, is_budget INTEGER)")
        }

        // Empty: at version 1 there is nothing to migrate, and a higher version would run no
        // change to the tables.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }.writableDatabase

    companion object {
        private var instance: KLDaoUtils? = null

        /**
         * Synchronized, so two threads asking at once still share one instance and one open
         * database.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): KLDaoUtils {
            if (instance == null) {
                instance = KLDaoUtils()
            }
            return instance!!
        }
    }

    fun deleteAllBudgetDataByType(type: Int) {
        db.delete("budget", "type = ?", arrayOf(type.toString()))
    }

    fun deleteTimeDataByType(type: Int) {
        db.delete("budget_time", "type = ?", arrayOf(type.toString()))
    }

    fun updateAllBillIsBudget(isBudget: Boolean) {
        // The null where clause updates every row of the bill table.
        db.update("bill", ContentValues().apply { put("is_budget", isBudget) }, null, null)
    }
}
