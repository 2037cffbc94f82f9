/*
 * A content provider that serves no data and is there for its onCreate. The system runs that when
 * the app process starts, before Application.onCreate, so the application context is kept before
 * any SDK call.
 */
package com.renrinex.android.asdk.core.login

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * 在应用启动时由系统创建，记下应用的 Context，ASDKManager 首次使用时读取
 */
class LogContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        app = context!!.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Reading this before the provider's onCreate has run throws, because a lateinit property
         * has no value until it is set.
         */
        lateinit var app: Context
    }
}
