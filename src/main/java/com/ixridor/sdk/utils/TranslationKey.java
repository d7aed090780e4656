package com.ixridor.sdk.utils;

/**
 * Keys of the texts that a publisher may translate through AdformSDK.addTranslation.
 */
public enum TranslationKey {
}
