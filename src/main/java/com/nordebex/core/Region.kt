/*
 * Each region carries a domain suffix plus a current and a legacy host list. Both lists stay empty
 * unless given, as for Australia.
 */
package com.nordebex.core

enum class Region(val domain: String, val hosts: Array<String> = arrayOf(), val legacyHosts: Array<String> = arrayOf()) {
    Australia("com.au"),
    Canada("ca", hosts = arrayOf("can"), legacyHosts = arrayOf("can")),
    Europe("eu", hosts = arrayOf("eng.lon"), legacyHosts = arrayOf("lon")),
    Us("com", hosts = arrayOf("den"), legacyHosts = arrayOf("den", "sc4"));
}
