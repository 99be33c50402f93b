/*
 * Routes suppressed-exception recording to the standard Throwable.addSuppressed call.
 */
package app.errors

import platform.PlatformSupport

open class ThrowableSuppressor : PlatformSupport() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
