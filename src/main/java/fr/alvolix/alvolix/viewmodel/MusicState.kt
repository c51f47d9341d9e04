/*
 * The play states passed through LiveViewModel.musicState; LiveFragment sends IDLE and STARTING
 * itself.
 */
package fr.alvolix.alvolix.viewmodel

enum class MusicState {
    IDLE, STARTING, PLAYING
}
