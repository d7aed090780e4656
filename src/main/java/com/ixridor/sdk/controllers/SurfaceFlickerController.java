package com.ixridor.sdk.controllers;

/**
 * Type of ActivityContainer's flicker controller field; no caller uses any member of it.
 */
public class SurfaceFlickerController {
}
