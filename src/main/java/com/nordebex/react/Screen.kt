/*
 * Screens that can be hosted in a React delegate, each with the name passed in its initial props.
 */
package com.nordebex.react

enum class Screen(val value: String) {
  Scorecards("scorecards"),
  ForwardByEmail("forwardByMail"),
}
