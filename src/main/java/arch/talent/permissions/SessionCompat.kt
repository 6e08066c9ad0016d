/*
 * Wraps a ClientTarget so requestPermissions can start a SessionBuilder for the given permissions.
 */
package arch.talent.permissions

import v3.arch.permissions.ClientTarget
import v3.arch.permissions.SessionBuilder

class SessionCompat(val target: ClientTarget) {
    fun requestPermissions(vararg permission: String): SessionBuilder =
        SessionBuilder(target, permission)
}
