/*
 * The state of one request: its permissions, dialog Arguments, limits and counts, and its result.
 */
package v3.arch.permissions

import androidx.annotation.StyleRes

class Arguments(
    var title: String? = null,
    var description: String? = null,
    var positive: String? = null,
    var negative: String? = null,
    @StyleRes var theme: Int = 0
)

data class PermissionResult(val requestID: Int, val granted: List<String>, val denied: List<String>)

/**
 * expectIf: how many of the denied permissions the system allows explaining; seconds: the whole
 * seconds the user took to answer the request. True shows the rationale dialog.
 */
fun interface RationalUIStrategy {
    fun shouldShow(chain: Chain, expectIf: Int, seconds: Int): Boolean
}

fun interface UIResponder {
    fun onResponse(accepted: Boolean)
}

class Chain(
    val permissions: Array<out String>,
    val rationaleArguments: Arguments?,
    val deniedPermArguments: Arguments?,
    val maxRetryCount: Int,
    val maxRationaleCount: Int,
    val current: Int,
    val rationaleStrategy: RationalUIStrategy
) {
    var rationaleCount = 0
        private set
    internal var retryCount = 0

    fun rationale() {
        rationaleCount++
    }
}
