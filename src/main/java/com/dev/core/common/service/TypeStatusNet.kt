package com.dev.core.common.service

/**
 * Which connectivity fallback is active after every link failed.
 */
enum class TypeStatusNet {
    NONE, DNS, VPN
}
