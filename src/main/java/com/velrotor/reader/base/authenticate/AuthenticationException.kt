package com.velrotor.reader.base.authenticate

/**
 * The sign-in service refused the user or the edition. The message, when there is one, is the
 * service's own and is shown to the user.
 */
class AuthenticationException(message: String?) : Exception(message)
