/*
 * Kind 0 passes a non-null String url to handleUrlChange and ignores null; any other kind calls
 * handleUrlErrors and ignores the argument.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainActivity

class UrlChangeLambda(private val activity: MainActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(url: Any?) { if (kind == 0) activity.handleUrlChange(url as String? ?: return) else activity.handleUrlErrors() }
}
