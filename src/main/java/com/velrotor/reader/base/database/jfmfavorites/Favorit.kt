package com.velrotor.reader.base.database.jfmfavorites

/**
 * A favourite region (or podcast) as stored in the favourites database.
 */
data class Favorit(val id: String, val title: String, val image: String, val type: String)
