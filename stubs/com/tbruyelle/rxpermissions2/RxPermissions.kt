// Stand-in for RxPermissions (tbruyelle; not served): answers over the real RxJava 2 from the platform's
// permission check of the activity.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class Permission(val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    /** One Permission for all the names, granted only when each of them is. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.just(
        Permission(permissions.all {
            // Never prompts, unlike RxPermissions, which asks the user.
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        })
    )
}
