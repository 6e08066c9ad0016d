/*
 * What a request runs on: its Context, and whether a request may still start from it.
 */
package v3.arch.permissions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

interface ClientTarget {
    val context: Context
    fun isValid(): Boolean
}

data class ActivityTarget(val activity: Activity) : ClientTarget {
    override val context: Context get() = activity
    override fun isValid(): Boolean = !activity.isFinishing && !activity.isDestroyed
}

data class FragmentActivityTarget(val activity: FragmentActivity) : ClientTarget by ActivityTarget(activity)

data class ContextTarget(override val context: Context) : ClientTarget {
    override fun isValid(): Boolean = true
}
