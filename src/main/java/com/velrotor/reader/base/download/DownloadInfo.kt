package com.velrotor.reader.base.download

/**
 * Where an edition's download stands: its status (HTTP-like: [STATUS_RUNNING], [STATUS_PAUSED],
 * [STATUS_SUCCESS], or the error that ended it) and the archive bytes on the device.
 */
class DownloadInfo(val status: Int, val bytesSoFar: Long) {

    companion object {
        const val STATUS_RUNNING = 192
        const val STATUS_PAUSED = 193
        const val STATUS_SUCCESS = 200

        /** An error while reading or writing the archive. */
        const val STATUS_FILE_ERROR = 492
    }
}
