/*
 * Lists restore stages, and their order matters because RestoredStateCollector compares them with
 * <.
 */
package com.nordebex.core

enum class RestoreState {
	Unconfigured(),
	Configured(),
	Restored(),
	Corrupted(),
	Refreshed()

}
