/*
 * Returns url.openConnection(), which creates the connection object but does not connect yet.
 */
package app.presentation.actions

import java.net.URL

fun openConnectionCoroutine(url: URL) = url.openConnection()
