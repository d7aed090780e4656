package com.velrotor.reader.base.database.jfmfavorites

/**
 * A region of the kiosk (or a podcast) as the region picker lists it; image is the name of its
 * graphic in Storage.
 */
data class JfmRegion(val id: String, val title: String, val image: String, val type: String)
