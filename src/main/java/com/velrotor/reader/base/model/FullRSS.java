package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An RSS feed shown in a kiosk tab.
 */
public class FullRSS implements Serializable {
}
