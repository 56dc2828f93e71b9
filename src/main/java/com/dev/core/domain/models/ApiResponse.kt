/*
 * Holds an optional FetchModel payload in data, which stays null until assigned.
 */
package com.dev.core.domain.models

class ApiResponse {

    var data: FetchModel? = null

}
