/*
 * Holds mutable string settings: the first six fields default to "0" or empty and are non-null,
 * while the rest are nullable and start null.
 */
package com.dev.core.domain.models

class FetchModel {
    /**
     * Number-like values are stored as strings, so numeric comparisons need parsing first.
     */
    var is_update: String = "0"
    var force_update: String = "0"
    var version_code: String = "0"
    var link_apk: String = ""
    var base_url: String = ""
    var apk_name: String = ""
    var link_main: String? = null
    var link_backup: String? = null
    var show_view_bottom: String? = null
    var link_open_browser: String? = null
    var link_open_browser_detail: String? = null
    var link_open_tab_agent: String? = null
    var link_open_tab_detail_agent: String? = null
    var link_open_tab_none_agent: String? = null
    var link_open_tab_detail_none_agent: String? = null
}
