/*
 * Supplies KioskNarratedArticleViewModel objects through Dagger's Factory interface. Each get()
 * call reads an AudioRepository and an AudioPlayerManager from the two stored providers and passes
 * them to the view model constructor.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPlayerManager> playerManagerProvider;

  public KioskNarratedArticleViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPlayerManager> playerManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.playerManagerProvider = playerManagerProvider;
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    // Both providers are asked again on every call, and a new view model is built each time.
    // Nothing is cached here; whether the two arguments are shared objects depends on the
    // providers passed in.
    return new KioskNarratedArticleViewModel(repositoryProvider.get(), playerManagerProvider.get());
  }

  public static KioskNarratedArticleViewModel_Factory create(
      Provider<AudioRepository> repositoryProvider, Provider<AudioPlayerManager> playerManagerProvider) {
    return new KioskNarratedArticleViewModel_Factory(repositoryProvider, playerManagerProvider);
  }
}
