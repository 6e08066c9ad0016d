/*
 * A port checks permissions and marks requests. An app may register its own (see portsInitializer);
 * DefaultPortImpl asks the system.
 */
package v3.arch.permissions

import android.content.Context
import android.content.pm.PackageManager

interface PermissionPort {
    fun match(context: Context, permissions: Array<out String>, flag: Int): Boolean
    fun check(context: Context, permission: String, flag: Int): Boolean

    /**
     * Gives the request id, a positive Int below 0x10000 whose low byte holds the request's flags:
     * the session reads 0x10, 0x20 and 0x80 from it.
     */
    fun mark(target: ClientTarget, permissions: Array<out String>, flag: Int): Int
}

open class DefaultPortImpl : PermissionPort {
    private var sequence = 0

    override fun match(context: Context, permissions: Array<out String>, flag: Int): Boolean = true

    override fun check(context: Context, permission: String, flag: Int): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    override fun mark(target: ClientTarget, permissions: Array<out String>, flag: Int): Int {
        sequence = sequence % 255 + 1
        return sequence shl 8 or (flag and 0xFF)
    }
}

fun Context.shouldAccessPermission(permissions: Array<out String>, flag: Int = 0): Boolean =
    Runtime.client.shouldAccessPermission(this, Runtime.client.forMatchPort(this, permissions, flag), permissions, flag)
