/*
 * Builds ForegroundBackgroundListener objects, which need no dependencies; create returns one
 * shared factory, and get returns a new listener on every call.
 */
package com.velrotor.reader;

import dagger.internal.Factory;

public final class ForegroundBackgroundListener_Factory implements Factory<ForegroundBackgroundListener> {
  private static final ForegroundBackgroundListener_Factory INSTANCE = new ForegroundBackgroundListener_Factory();

  public static ForegroundBackgroundListener_Factory create() {
    return INSTANCE;
  }

  @Override
  public ForegroundBackgroundListener get() {
    return new ForegroundBackgroundListener();
  }
}
