package fr.alvolix.alvolix.service

/**
 * Package-prefixed so these actions cannot clash with other apps' broadcasts.
 */
const val BROADCAST_START_PLAYER = "fr.alvolix.alvolix.BROADCAST_START_PLAYER"
const val BROADCAST_STOP_PLAYER = "fr.alvolix.alvolix.BROADCAST_STOP_PLAYER"
const val VIEW_MODEL = "viewModel"
