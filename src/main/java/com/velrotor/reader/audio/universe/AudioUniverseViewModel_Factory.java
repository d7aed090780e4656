/*
 * Builds AudioUniverseViewModel objects for Dagger. The five providers given at construction are
 * held in final fields. get() resolves each provider and passes the results to the view model
 * constructor in a fixed order. The static create method only wraps the constructor;
 * DaggerAudioComponent.initialize calls it with adapters over CoreComponent, so no dependency is
 * read until get() runs.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.jfmfavorites.JfmFavoritDatabase;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioUniverseViewModel_Factory implements Factory<AudioUniverseViewModel> {
  private final Provider<AudioRepository> repositoryProvider;

  private final Provider<AudioPreferences> preferencesProvider;

  private final Provider<AppResources> resourcesProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<JfmFavoritDatabase> favoritDatabaseProvider;

  public AudioUniverseViewModel_Factory(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPreferences> preferencesProvider, Provider<AppResources> resourcesProvider,
      Provider<Navigator> navigatorProvider, Provider<JfmFavoritDatabase> favoritDatabaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.resourcesProvider = resourcesProvider;
    this.navigatorProvider = navigatorProvider;
    this.favoritDatabaseProvider = favoritDatabaseProvider;
  }

  @Override
  public AudioUniverseViewModel get() {
    // The argument order must match the AudioUniverseViewModel constructor: repository,
    // preferences, resources, navigator, favourites database. Every call queries all five
    // providers and returns a new view model; this factory keeps no instance between calls.
    return new AudioUniverseViewModel(repositoryProvider.get(), preferencesProvider.get(), resourcesProvider.get(), navigatorProvider.get(), favoritDatabaseProvider.get());
  }

  /**
   * Only stores the providers and does not call them, so building the factory during component
   * setup triggers no CoreComponent lookups.
   */
  public static AudioUniverseViewModel_Factory create(Provider<AudioRepository> repositoryProvider,
      Provider<AudioPreferences> preferencesProvider, Provider<AppResources> resourcesProvider,
      Provider<Navigator> navigatorProvider, Provider<JfmFavoritDatabase> favoritDatabaseProvider) {
    return new AudioUniverseViewModel_Factory(repositoryProvider, preferencesProvider, resourcesProvider, navigatorProvider, favoritDatabaseProvider);
  }
}
