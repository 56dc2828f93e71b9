/*
 * Wraps a lambda as a named () -> Unit class that runs it on invoke.
 */
package app.presentation.actions

class ActionCallback(private val fn: () -> Unit) : () -> Unit {
    override fun invoke() = fn()
}
