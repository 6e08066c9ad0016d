/*
 * Java-style callbacks for SessionBuilder.callback and rationCallbacks, the bundle form of dialog
 * Arguments, and the ports that an app registers.
 */
package arch.talent.permissions

import android.os.Bundle
import v3.arch.permissions.Arguments
import v3.arch.permissions.Chain
import v3.arch.permissions.PermissionPort
import v3.arch.permissions.PermissionResult
import java.util.ServiceLoader

/**
 * The ports an app registers in META-INF/services/v3.arch.permissions.PermissionPort, in the
 * order listed there.
 */
val portsInitializer: () -> List<PermissionPort> = {
    ServiceLoader.load(PermissionPort::class.java).toList()
}

interface PermissionCallbacks {
    fun onGranted(requestID: Int, permissions: List<String>, fromRequest: Boolean)
    fun onDenied(requestID: Int, granted: List<String>, denied: List<String>)
    fun onFinished(result: PermissionResult)
}

interface RationaleCallbacks {
    fun onRationaleAccepted(chain: Chain)
    fun onRationaleRefused(chain: Chain)
}

object PermissionsDog {
    /**
     * Reads the keys named as appSettingsBundle's and rationaleBundle's parameters: title,
     * rationale, positive, negative and theme.
     */
    fun toArguments(bundle: Bundle): Arguments = Arguments(
        title = bundle.getString("title"),
        description = bundle.getString("rationale"),
        positive = bundle.getString("positive"),
        negative = bundle.getString("negative"),
        theme = bundle.getInt("theme")
    )
}
