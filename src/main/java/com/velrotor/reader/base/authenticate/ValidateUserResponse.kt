package com.velrotor.reader.base.authenticate

/**
 * The sign-in service's answer to a user validation.
 */
class ValidateUserResponse(val accessGranted: Boolean, val userData: Map<String, String>?)
