/*
 * Sends the search field's text to FileFragment's view model 500 ms after each edit, on the main
 * thread; a null Editable becomes an empty query.
 */
package com.u888.attachmentpicker.ui.view.attachment

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class FileSearchWatcher (private val fragment: FileFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Run the search shortly after typing stops
        Handler(Looper.getMainLooper()).postDelayed({
            fragment.viewModel.searchFile(s?.toString().orEmpty())
        }, 500)
    }
}
