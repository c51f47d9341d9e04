/*
 * Network request states: idle, running, done, or failed with a cause.
 */
package fr.alvolix.alvolix.data

sealed class NetworkEvent {
	data class Error(val error: Throwable): NetworkEvent()
	object InProgress : NetworkEvent()
	object Success : NetworkEvent()
	object None: NetworkEvent()
}
