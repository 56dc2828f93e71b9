package com.ixreren.vb68.presentation

import android.app.Activity
import com.dev.core.utils.i
import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.helper.showAction

/**
 * Shows the update offer layout (dialog_action_update) with its texts, for checking it by hand.
 */
fun createUpdateLayout(activity: Activity) = showAction(
    activity,
    activity.getString(R.string.title_update_app),
    activity.getString(R.string.content_update_app)
) { i("createUpdateLayout", "update confirmed") }
