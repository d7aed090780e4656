/*
 * Keeps one media url from a VAST response together with its linear creative, an optional skip
 * tracking event, a sequence number, a duration and the media file it came from. Both constructors
 * reject a missing url, the media-file one taking the url from the file's text, while setUrl
 * stores whatever it is given.
 */
package com.ixridor.sdk.entities;

import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;

import java.io.Serializable;

/**
 * Helper class that keeps a media url together with its linear, skip event, sequence and duration.
 */
public class VASTMediaObject implements Serializable, Comparable<VASTMediaObject> {
  String url;
  VASTLinear linear;
  VASTCustomTracking.VASTTracking skipEvent;
  int sequence;
  long durationInMillis;
  VASTMediaFiles.VASTMediaFile mediaFile;

  public VASTMediaObject(final String url) {
    if (url == null) {
      throw new IllegalArgumentException("No url was provided!");
    }
    this.url = url;
  }

  /**
   * Walks from linear to video clicks to click-through in turn, and any missing link gives null
   * instead of an exception.
   */
  public String getClickThrough() {
    if (linear == null) {
      return null;
    }
    if (linear.getVideoClicks() == null) {
      return null;
    }
    if (linear.getVideoClicks().getClickThrough() == null) {
      return null;
    }
    return linear.getVideoClicks().getClickThrough().getText();
  }

  public long getDurationInMillis() {
    return durationInMillis;
  }

  public VASTLinear getLinear() {
    return linear;
  }

  public VASTMediaFiles.VASTMediaFile getMediaFile() {
    return mediaFile;
  }

  public int getSequence() {
    return sequence;
  }

  /**
   * Returns the tracking text only after isSkipEnabled has passed, which also guarantees skipEvent
   * is non-null here.
   */
  public String getSkipUrl() {
    if (!isSkipEnabled()) {
      return null;
    }
    return skipEvent.getText();
  }

  public String getUrl() {
    return url;
  }

  /**
   * Validation is enough simple - if there is something filled or not.
   */
  public boolean isSkipEnabled() {
    // A skip event counts only with non-empty text and an event name holding the exact lower-case
    // substring skip, so an event named Skip fails while closeskip passes.
    if (skipEvent == null) {
      return false;
    }
    if (TextUtils.isEmpty(skipEvent.getText())) {
      return false;
    }
    if (TextUtils.isEmpty(skipEvent.getEvent())) {
      return false;
    }
    if (!skipEvent.getEvent().contains("skip")) {
      return false;
    }
    return true;
  }

  public void setDurationInMillis(final long durationInMillis) {
    this.durationInMillis = durationInMillis;
  }

  public void setLinear(final VASTLinear linear) {
    this.linear = linear;
  }

  public void setMediaFile(final VASTMediaFiles.VASTMediaFile mediaFile) {
    this.mediaFile = mediaFile;
  }

  public void setSequence(final int sequence) {
    this.sequence = sequence;
  }

  public void setSkipEvent(final VASTCustomTracking.VASTTracking skipEvent) {
    this.skipEvent = skipEvent;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  /**
   * Unlike the url constructor, this one also keeps the media file, so getMediaFile returns it.
   */
  public VASTMediaObject(final VASTMediaFiles.VASTMediaFile mediaFile) {
    if (mediaFile == null) {
      throw new IllegalArgumentException("Media file cannot be null!");
    }
    if (mediaFile.getText() == null) {
      throw new IllegalArgumentException("Media file does not contain a valid url!");
    }
    this.mediaFile = mediaFile;
    this.url = mediaFile.getText();
  }

  @Override
  public int compareTo(final VASTMediaObject o) {
    return 0;
  }
}
