/*
 * Sorts login methods in ascending method_id order, and compareValues places a null id first.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.net.entity.LoginMethod
import kotlin.comparisons.compareValues

class LoginMethodComparator : Comparator<LoginMethod> {
    override fun compare(a: LoginMethod, b: LoginMethod): Int = compareValues(a.method_id, b.method_id)
}
