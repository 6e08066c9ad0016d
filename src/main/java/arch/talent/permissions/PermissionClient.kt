/*
 * Picks which PermissionPort handles a request, and creates SessionCompat wrappers around the
 * caller's Activity, FragmentActivity or plain Context. The ports list is built lazily by
 * portsInitializer on first access. forMatchPort scans that list in order and falls back to the
 * DefaultPortImpl held by this client. shouldAccessPermission asks the chosen port to check each
 * permission. showRationalPage runs chain.rationale() and then hands the rationale UI to the
 * runtime's UI factory.
 */
package arch.talent.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import androidx.fragment.app.FragmentActivity
import v3.arch.permissions.ActivityTarget
import v3.arch.permissions.Chain
import v3.arch.permissions.ContextTarget
import v3.arch.permissions.DefaultPortImpl
import v3.arch.permissions.FragmentActivityTarget
import v3.arch.permissions.PermissionPort
import v3.arch.permissions.Runtime
import v3.arch.permissions.UIResponder
import v3.arch.permissions.shouldAccessPermission

class PermissionClient {

    //region default PermissionPort
    private val defaultPort = DefaultPortImpl()
    //end region

    internal val ports: List<PermissionPort> by lazy(portsInitializer)

    /**
     * 寻找匹配当前请求的支持端口，未匹配时返回默认端口
     */
    internal fun forMatchPort(
        context: Context,
        permissions: Array<out String>,
        flag: Int = 0
    ): PermissionPort {
        // The first port whose match returns true wins, so list order sets the priority. An empty
        // list, or no match at all, yields defaultPort.
        ports.forEach { port ->
            if (port.match(context, permissions, flag))
                return port
        }
        return defaultPort
    }

    /**
     * 组建请求链表.
     * @param fragment android.app.Fragment
     * @return SessionCompat?
     */
    fun newChain(fragment: Fragment): SessionCompat? {
        // Returns null when fragment.activity is null. A platform Fragment's host is wrapped in
        // ActivityTarget, not FragmentActivityTarget, unlike the androidx overload below.
        return fragment.activity?.let { ActivityTarget(it) }?.let {
            SessionCompat(
                it
            )
        }
    }

    /**
     * 组建请求链表.
     * @param context Context
     * @return SessionCompat
     */
    fun newChain(context: Context): SessionCompat {
        // FragmentActivity is tested before Activity because it is a subclass of Activity;
        // swapping the two branches would send every FragmentActivity to ActivityTarget.
        return when (context) {
            is FragmentActivity -> SessionCompat(
                FragmentActivityTarget(
                    context
                )
            )
            is Activity -> SessionCompat(
                ActivityTarget(
                    context
                )
            )
            else -> SessionCompat(
                ContextTarget(context)
            )
        }
    }

    /**
     * 组建请求链表.
     * @param fragment androidx.fragment.app.Fragment
     * @return SessionCompat?
     */
    fun newChain(fragment: androidx.fragment.app.Fragment): SessionCompat? {
        return fragment.activity?.let { FragmentActivityTarget(it) }?.let {
            SessionCompat(
                it
            )
        }
    }

    /**
     * 判断是否需要开启权限请求流程
     * @param context Context
     * @param permissions Array<out String>
     * @return Boolean  需要开启流程则返回ture
     */
    internal fun shouldAccessPermission(
        context: Context,
        matchPort: PermissionPort,
        permissions: Array<out String>,
        flag: Int = 0
    ): Boolean =
        permissions.any {
            // The result is true as soon as one permission fails the port's check. An empty array
            // gives false, so no request flow is started.
            !matchPort.check(context, it, flag)
        }

    /**
     * 判断是否需要请求权限.
     * @param context Context
     * @param permissions String
     * @return Boolean 权限不存在返回ture
     */
    fun shouldRequestPermission(context: Context, vararg permissions: String): Boolean =
        context.shouldAccessPermission(
            permissions = permissions
        )

    /**
     * chain.rationale() runs before the UI factory's onRationale, so the chain has already been
     * updated when the factory receives it.
     */
    internal fun showRationalPage(activity: Activity, responder: UIResponder, chain: Chain) {
        chain.rationale()
        Runtime.defaultProfiles.uiFactory.onRationale(activity, responder, chain)
    }
}
