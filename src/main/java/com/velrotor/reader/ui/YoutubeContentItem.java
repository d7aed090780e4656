package com.velrotor.reader.ui;

import java.io.Serializable;

/**
 * A YouTube video shown in a kiosk tab.
 */
public class YoutubeContentItem implements Serializable {
}
