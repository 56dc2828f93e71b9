/*
 * Sends an exception to Firebase through AnalyticsHelper, tagged with the service's tag and a
 * context name: index 0 is labelled startForegroundServiceWithNotification, and every other index
 * is labelled startVpnService.
 */
package app.callback

import com.ixreren.vb68.presentation.helper.AnalyticsHelper
import com.ixreren.vb68.presentation.service.DnsService

class ExceptionLogLambda(
    val service: DnsService,
    val index: Int,
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        when (index) {
            0 -> AnalyticsHelper.logExceptionToFirebase(
                exception,
                service.tag,
                "startForegroundServiceWithNotification",
            )

            else -> AnalyticsHelper.logExceptionToFirebase(
                exception,
                service.tag,
                "startVpnService",
            )
        }
    }
}
