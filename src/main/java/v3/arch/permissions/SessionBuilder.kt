/*
 * Collects the settings for one permission request: result and rationale callbacks, dialog
 * Arguments, retry and rationale limits, and a flag bitmask. The setters return this so calls can
 * be chained, and when two setters write the same field (a deprecated one and its replacement, for
 * example) the last call wins. request() validates the builder and asks Runtime.client for a
 * matching port. If every permission already passes, it runs the granted callback at once;
 * otherwise it builds a Chain and a Session and hands them to Runtime.schedule. mFlag starts at
 * 0x30: tag and addFlags OR bits into it, while setFlags replaces it.
 */
package v3.arch.permissions

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.annotation.StyleRes
import arch.talent.permissions.PermissionCallbacks
import arch.talent.permissions.PermissionsDog
import arch.talent.permissions.RationaleCallbacks

/**
 *
 * @property target ClientTarget
 * @property permissions Array<out String>
 * @property grantedCall ((Int, List<String>, Boolean) -> Unit)?
 * @property deniedCall ((Int, List<String>, List<String>) -> Unit)?
 * @property finishCall ((PermissionResult) -> Unit)?
 * @property allowRationaleCall ((Chain) -> Unit)?
 * @property refuseRationaleCall ((Chain) -> Unit)?
 * @property rationaleStrategy RationalUIStrategy
 * @property maxRationaleCount Int
 * @property rationaleArgs Arguments?
 * @property maxRetryCount Int
 * @property permanentlyDeniedArgs Arguments?
 * @property mFlag Int
 * @property block (() -> Unit)?
 * @constructor
 */
class SessionBuilder internal constructor(private val target: ClientTarget, val permissions: Array<out String>) {

    /**
     * Public entry that takes a bare Context and wraps it in ContextTarget, so callers need no
     * ClientTarget.
     */
    constructor(context: Context, permissions: Array<out String>) : this(ContextTarget(context), permissions)

    var grantedCall: ((requestID: Int, permissions: List<String>, fromRequest: Boolean) -> Unit)? = null
    var deniedCall: ((requestID: Int, granted: List<String>, denied: List<String>) -> Unit)? = null
    var finishCall: ((result: PermissionResult) -> Unit)? = null

    var allowRationaleCall: ((Chain) -> Unit)? = null
    var refuseRationaleCall: ((Chain) -> Unit)? = null
    /**
     * Read from Runtime.defaultProfiles when the builder is constructed; changing the profile
     * afterwards does not affect this builder unless rationalStrategy is called.
     */
    private var rationaleStrategy: RationalUIStrategy = Runtime.defaultProfiles.rationaleUIStrategy

    private var maxRationaleCount: Int = 1
    private var rationaleArgs: Arguments? = null

    private var maxRetryCount = 0
    private var permanentlyDeniedArgs: Arguments? = null

    /**
     * Starts with the two bits that noticeOnDeniedPermanently(true) (0x10) and rationaleAuto(true)
     * (0x20) set, so both behaviours are on until cleared.
     */
    private var mFlag: Int = 0x10 or 0x20

    /**
     * When set, this takes precedence over grantedCall on the already-granted path, and it is also
     * passed into the Session.
     */
    var block: (() -> Unit)? = null

    /**
     * Used only when no request is needed. grantedCall is reached only if block is null, and it
     * receives request id 0, the full permission list and fromRequest = true. finishCall is not
     * invoked on this path.
     */
    private fun runOnGrantedBeforeRequest() {
        if (block != null) {
            block?.invoke()
        } else if (grantedCall != null) {
            grantedCall?.invoke(0, permissions.asList(), true)
        }
    }

    /**
     * 是否接受超过API6.0 在API5.0 时自动获取运行时权限
     * Accept logic that automatically get runtime permissions
     *
     * @param access Boolean accept true or not false
     */
    @Deprecated("or @see tag()")
    fun accessBelowApi23(access: Boolean) {
        // Sets or clears bit 0x2 without touching the other bits.
        mFlag = when {
            access -> mFlag or 0x2
            else -> mFlag and 0x2.inv()
        }
    }

    /**
     * 构建请求链
     * building the request chain
     */
    fun build(): SessionBuilder {
        // Has no effect; request() must still be called to start anything.
        return this
    }

    /**
     * 监听回调
     */
    @Deprecated("or onGranted onDenied onFinished")
    fun callback(calls: PermissionCallbacks): SessionBuilder {
        // Replaces all three result callbacks at once; a later onGranted, onDenied or onFinished
        // call overwrites the matching one.
        grantedCall = { requestID, granted, fromRequest -> calls.onGranted(requestID, granted, fromRequest) }
        deniedCall = { requestID, granted, denied -> calls.onDenied(requestID, granted, denied) }
        finishCall = { result -> calls.onFinished(result) }
        return this
    }

    /**
     * 关闭权限永久被拒绝的弹框提示
     */
    fun closePermanentlyDeniedTips(): SessionBuilder {
        // Only sets bit 0x80. No setter here clears it again, except setFlags, which replaces the
        // whole mask.
        mFlag = mFlag or 0x80
        return this
    }

    /**
     * 配置标志
     * @return Int
     */
    fun flags(): Int = mFlag

    /**
     * Bit 0x8 changes what request() does with an invalid target: it returns quietly instead of
     * throwing.
     */
    fun ignoreExceptions(): SessionBuilder {
        mFlag = mFlag or 0x8
        return this
    }

    /**
     * 显示权限申请说明弹框的最大次数
     * @param count ursual value is one time
     * @return SessionBuilder
     */
    @Deprecated("or tips()")
    fun maxRationCount(count: Int): SessionBuilder {
        // The count is stored as given, with no bounds check.
        maxRationaleCount = count
        return this
    }

    /**
     * 最大请求次数
     */
    fun maxRetryCount(count: Int): SessionBuilder {
        maxRetryCount = count
        return this
    }

    /**
     * @param force 是否弹出永久拒绝的Toast提示，默认开始提示
     * whether to pop out Toast notice which denied permission permanently,default open
     */
    fun noticeOnDeniedPermanently(force: Boolean): SessionBuilder {
        // Bit 0x10 is on by default, so only force = false changes the outcome.
        mFlag = when {
            force -> mFlag or 0x10
            else -> mFlag and 0x10.inv()
        }
        return this
    }

    fun onDenied(block: (Int, List<String>, List<String>) -> Unit): SessionBuilder {
        deniedCall = block
        return this
    }

    fun onFinished(block: (PermissionResult) -> Unit): SessionBuilder {
        finishCall = block
        return this
    }

    fun onGranted(block: (Int, List<String>, Boolean) -> Unit): SessionBuilder {
        grantedCall = block
        return this
    }

    fun onRationaleAccepted(block: (Chain) -> Unit): SessionBuilder {
        allowRationaleCall = block
        return this
    }

    fun onRationaleRefused(block: (Chain) -> Unit): SessionBuilder {
        refuseRationaleCall = block
        return this
    }

    fun permanentlyDeniedArguments(block: Arguments.() -> Unit): SessionBuilder {
        // Builds a fresh Arguments object, discarding any values set earlier; appSettingsBundle
        // with strings mutates the existing object instead.
        permanentlyDeniedArgs = Arguments().apply(block)
        return this
    }

    fun permanentlyDeniedArguments(arguments: Arguments): SessionBuilder {
        permanentlyDeniedArgs = arguments
        return this
    }

    @Deprecated("or @see onRationaleAccepted() onRationaleRefused()")
    fun rationCallbacks(calls: RationaleCallbacks): SessionBuilder {
        allowRationaleCall = { chain -> calls.onRationaleAccepted(chain) }
        refuseRationaleCall = { chain -> calls.onRationaleRefused(chain) }
        return this
    }

    fun rationalArguments(block: Arguments.() -> Unit): SessionBuilder {
        rationaleArgs = Arguments().apply(block)
        return this
    }

    fun rationalStrategy(strategy: (chain: Chain, expectIf: Int, seconds: Int) -> Boolean): SessionBuilder {
        // Adapts the lambda to RationalUIStrategy so both overloads end up in the same field.
        rationaleStrategy = RationalUIStrategy { chain, expectIf, seconds -> strategy(chain, expectIf, seconds) }
        return this
    }

    fun rationalStrategy(strategy: RationalUIStrategy): SessionBuilder {
        rationaleStrategy = strategy
        return this
    }

    fun rationaleArguments(arguments: Arguments): SessionBuilder {
        rationaleArgs = arguments
        return this
    }

    /**
     * @param auto 是否自动显示权限拒绝的申请界面，默认只显示一次
     * whether automatic show requisition panel, default once for show
     */
    @Deprecated("or @see tag()")
    fun rationaleAuto(auto: Boolean): SessionBuilder {
        // Bit 0x20 is on by default; auto = false clears it.
        mFlag = when {
            auto -> mFlag or 0x20
            else -> mFlag and 0x20.inv()
        }
        return this
    }

    /**
     * @param bundle Bundle for permission settings dialog title, content, etc
     */
    @Deprecated("or permanentlyDeniedArguments()")
    fun appSettingsBundle(bundle: Bundle): SessionBuilder {
        // Replaces permanentlyDeniedArgs entirely with the Arguments that
        // PermissionsDog.toArguments builds from the bundle.
        permanentlyDeniedArgs = PermissionsDog.toArguments(bundle)
        return this
    }

    /**
     * @param title String? for permission settings dialog title
     * @param positive String? for permission settings dialog positive button text
     * @param negative String? for permission settings dialog negative button text
     * @param rationale String content for permission settings dialog
     * @param theme Int for permission settings dialog text color height text
     */
    @Deprecated("or permanentlyDeniedArguments()")
    fun appSettingsBundle(
        title: String? = null,
        positive: String? = null,
        negative: String? = null,
        rationale: String? = null,
        @StyleRes theme: Int = 0
    ): SessionBuilder {
        // Reuses the existing Arguments if there is one, but all five fields are overwritten. For
        // example, appSettingsBundle(title = "X") resets description, positive and negative to
        // null and theme to 0.
        permanentlyDeniedArgs = (permanentlyDeniedArgs ?: Arguments()).apply {
            this.title = title
            this.description = rationale
            this.positive = positive
            this.negative = negative
            this.theme = theme
        }
        return this
    }

    /**
     * @param bundle Bundle for permission rationale dialog title, content and theme etc.
     */
    @Deprecated("or rationaleArguments()")
    fun rationaleBundle(bundle: Bundle): SessionBuilder {
        rationaleArgs = PermissionsDog.toArguments(bundle)
        return this
    }

    /**
     * @param title String? for permission rationale dialog title
     * @param positive String? for permission rationale dialog positive button text
     * @param negative String? for permission rationale dialog negative button text
     * @param rationale String content for permission rationale dialog
     * @param theme Int for permission rationale dialog text color height text
     */
    @Deprecated("or rationaleArguments()")
    @JvmOverloads
    fun rationaleBundle(
        title: String? = null,
        positive: String? = null,
        negative: String? = null,
        rationale: String? = null,
        @StyleRes theme: Int = 0
    ): SessionBuilder {
        // Same merge rule as appSettingsBundle: each call overwrites all five fields, including
        // with null defaults. @JvmOverloads gives Java callers the shorter overloads.
        rationaleArgs = (rationaleArgs ?: Arguments()).apply {
            this.title = title
            this.description = rationale
            this.positive = positive
            this.negative = negative
            this.theme = theme
        }
        return this
    }

    /**
     * Checks run in this order: non-empty permissions, target validity, main thread, port lookup,
     * then the already-granted test. Only after all of them is a request id taken and a session
     * scheduled.
     */
    fun request() {
        // check permissions none
        if (permissions.isEmpty()) throw IllegalArgumentException("request permissions can not be empty")

        // check request is valid
        val isNotValid = !target.isValid()
        // Precedence groups this as (0x8 and mFlag) == 0, so it throws only when ignoreExceptions
        // has not set bit 0x8. With the bit set, an invalid target falls through to the silent
        // return below.
        if (isNotValid && 0x8 and mFlag == 0)
            throw IllegalArgumentException("can not request permission when context is finish or destroyed")

        // ignore request when activity is finish or destroy
        if (isNotValid) return

        // current context
        val context = target.context

        // check for request thread
        if (Looper.getMainLooper() != Looper.myLooper())
            // This check comes after the validity check, so an invalid target with bit 0x8 set
            // returns quietly even off the main thread.
            throw IllegalArgumentException("must request permission on Main Thread")

        // find port to dispatch check or request
        val port = Runtime.client.forMatchPort(context, permissions, mFlag)

        // check permission is accessible
        if (!Runtime.client.shouldAccessPermission(context, port, permissions, mFlag)) {
            // when permission is enabled, run the granted callback directly
            runOnGrantedBeforeRequest()
            // Returning here skips port.mark, the Chain and the Session, so nothing is scheduled
            // and no request id is allocated.
            return
        }

        // The id returned by the port becomes the chain's current value.
        val request: Int = port.mark(target, permissions, mFlag)

        // The chain receives the limits, dialog arguments and strategy as they stand when
        // request() runs.
        val chain = Chain(
            permissions = permissions,
            rationaleArguments = rationaleArgs,
            deniedPermArguments = permanentlyDeniedArgs,
            maxRetryCount = maxRetryCount,
            maxRationaleCount = maxRationaleCount,
            current = request,
            rationaleStrategy = rationaleStrategy
        )

        // The session bundles the port, target, chain and every callback, including block, for the
        // scheduler.
        val session = Session(
            port,
            target,
            chain,
            grantedCall,
            deniedCall,
            finishCall,
            allowRationaleCall,
            refuseRationaleCall,
            block
        )

        // Scheduling is keyed on target.
        Runtime.schedule(target, session)
    }

    fun request(block: SessionBuilder.() -> Unit) {
        // Applies the configuration lambda to this builder first; any exception from request()
        // reaches the caller.
        block()
        request()
    }

    /**
     * with retry count that request the same permission session
     * @see [noticeOnDeniedPermanently]
     */
    @Deprecated("or maxRetryCount()")
    fun retry(count: Int): SessionBuilder {
        // Writes the same field as maxRetryCount, so whichever of the two is called last wins.
        maxRetryCount = count
        return this
    }

    fun runOnGrantedAlready(block: () -> Unit): SessionBuilder {
        // Shares the block field with the Runnable overload below.
        this.block = block
        return this
    }

    fun runOnGrantedBeforeRequest(block: Runnable): SessionBuilder {
        // Adapter for Java callers; it overloads the private no-argument method of the same name.
        this.block = { block.run() }
        return this
    }

    /**
     * setup flag from user, will ignore other [SessionBuilder] origin flag
     * @param flag Int
     */
    @Deprecated("or addFlags()")
    fun setFlags(flag: Int): SessionBuilder {
        // Replaces the mask, dropping the 0x30 defaults, and first clears bits 0x1, 0x4, 0x100 and
        // 0x200. For example, setFlags(0x7) leaves 0x2 and setFlags(0x8) leaves 0x8.
        mFlag = flag and 0x305.inv()
        return this
    }

    /**
     * with value for [rationaleAuto]
     */
    @Deprecated("or addFlags()")
    fun showRationAutomic(auto: Boolean): SessionBuilder {
        // Same field as rationaleAuto, bit 0x20.
        return rationaleAuto(auto)
    }

    /**
     * 暂时不生效，为预留接口
     * @param enable Boolean
     * @return SessionBuilder
     */
    fun accurateCompatEnable(enable: Boolean): SessionBuilder {
        // Returns this without using enable.
        return this
    }

    /**
     * set the @see [Flag]s if the [SessionBuilder] supports require permission and return.
     */
    fun addFlags(flag: Int): SessionBuilder = tag(flag)

    /**
     * set the @see [Flag]s if the [SessionBuilder] supports require permission and return.
     */
    fun tag(flag: Int): SessionBuilder {
        // Reads as (flag and 0x305.inv()) or mFlag, so existing bits are kept. For example, from
        // the default 0x30, tag(0x0F) masks the argument to 0x0A and ORs it in to give 0x3A.
        mFlag = flag and 0x305.inv() or mFlag
        return this
    }

    /**
     * with value for [maxRationCount]
     */
    fun tips(count: Int): SessionBuilder = maxRationCount(count)
}
