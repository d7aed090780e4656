/*
 * Wires the audio screens' dependencies on top of a CoreComponent that must be supplied through
 * the Builder before build(). initialize turns CoreComponent accessors into Provider adapters and
 * feeds them to the view model factories. It then collects five view model providers into a map
 * keyed by class, which backs a single, memoized ViewModelFactory. Each inject method then writes
 * that factory and selected CoreComponent objects into an activity or fragment; every object taken
 * from CoreComponent is checked for null first.
 */
package com.velrotor.reader.audio.universe.di;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_MembersInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.jfmfavorites.JfmFavoritDatabase;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Apart from coreComponent, every field is assigned exactly once inside initialize, called from
 * the constructor, and is only read afterwards.
 */
public final class DaggerAudioComponent implements AudioComponent {
  /**
   * Kept so the inject helpers can call CoreComponent accessors directly instead of going through
   * the adapter providers.
   */
  private final CoreComponent coreComponent;

  private Provider<AudioRepository> audioRepositoryProvider;

  private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

  private Provider<AudioPreferences> audioPreferencesProvider;

  private Provider<AppResources> appResourcesProvider;

  private Provider<JfmFavoritDatabase> jfmDatabaseProvider;

  private Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

  private Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

  private Provider<AudioQueueViewModel> audioQueueViewModelProvider;

  /**
   * Maps each view model class to a provider typed as BaseViewModel<?>, so a single
   * ViewModelFactory can serve all five audio view models.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> viewModelMapProvider;

  /**
   * Wrapped in DoubleCheck, so every activity and fragment injected by this component receives the
   * same ViewModelFactory instance.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Private, reachable only through Builder.build, which has already rejected a missing
   * CoreComponent.
   */
  private DaggerAudioComponent(CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    initialize(coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each Factory.create call receives the provider fields as they stand at that
   * moment. If a view model factory were created before its adapters were assigned, it would be
   * handed null fields and would fail on its first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final CoreComponent coreComponentParam) {
    // None of the adapters caches anything. Each get() calls the CoreComponent accessor again, so
    // whatever lifetime CoreComponent gives these objects applies unchanged here.
    this.audioRepositoryProvider = new com_velrotor_reader_base_di_CoreComponent_audioRepository(coreComponentParam);
    this.audioPlayerHelperProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(coreComponentParam);
    this.navigatorProvider = new com_velrotor_reader_base_di_CoreComponent_navigator(coreComponentParam);
    this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
    this.audioPreferencesProvider = new com_velrotor_reader_base_di_CoreComponent_audioPrefs(coreComponentParam);
    this.appResourcesProvider = new com_velrotor_reader_base_di_CoreComponent_appResources(coreComponentParam);
    this.jfmDatabaseProvider = new com_velrotor_reader_base_di_CoreComponent_jfmDatabase(coreComponentParam);
    // The same adapter objects, such as navigatorProvider and appResourcesProvider, are shared by
    // several view model factories below rather than created once per factory.
    this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPreferencesProvider, appResourcesProvider, navigatorProvider, jfmDatabaseProvider);
    this.audioPlayerManagerProvider = new com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(coreComponentParam);
    this.podcastDaoHelperProvider = new com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(coreComponentParam);
    this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, jfmDatabaseProvider, navigatorProvider, audioPreferencesProvider);
    this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPreferencesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
    // The builder is sized for the five entries put into it. The double cast through a raw
    // Provider is needed because Java generics are invariant, so Provider<AudioUniverseViewModel>
    // is not a Provider<BaseViewModel<?>>. FloatingAudioPlayerViewModel_Factory.create() takes no
    // providers, so that view model gets nothing from CoreComponent here. None of the view model
    // providers is wrapped in DoubleCheck, so each lookup goes straight to its factory.
    this.viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, BaseViewModel<?>>builder(5).put(AudioPlayerUIViewModel.class, (Provider<BaseViewModel<?>>) (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider<BaseViewModel<?>>) (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (Provider<BaseViewModel<?>>) (Provider) audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (Provider<BaseViewModel<?>>) (Provider) podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (Provider<BaseViewModel<?>>) (Provider) audioQueueViewModelProvider).build();
    // DoubleCheck.provider memoizes the result. The first get() builds the ViewModelFactory under
    // double-checked locking, and every later call returns that same object for the life of this
    // component.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(viewModelMapProvider));
  }

  /**
   * Each public inject method delegates to a private helper; the helper returns the instance, but
   * that return value is discarded here.
   */
  @Override
  public void inject(AudioUniverseActivity activity) {
    injectAudioUniverseActivity(activity);
  }

  @Override
  public void inject(PodcastOverviewActivity activity) {
    injectPodcastOverviewActivity(activity);
  }

  @Override
  public void inject(AudioQueueActivity activity) {
    injectAudioQueueActivity(activity);
  }

  @Override
  public void inject(AudioUniverseFragment fragment) {
    injectAudioUniverseFragment(fragment);
  }

  @Override
  public void inject(PodcastOverviewFragment fragment) {
    injectPodcastOverviewFragment(fragment);
  }

  @Override
  public void inject(AudioQueueFragment fragment) {
    injectAudioQueueFragment(fragment);
  }

  /**
   * Fields are written in a fixed sequence. The shared view model factory comes first, then three
   * CoreComponent objects through BaseKtActivity_MembersInjector. Each object is checked with
   * Preconditions.checkNotNull, which throws NullPointerException with the given message if
   * CoreComponent returns null. Only this activity also receives a Navigator, through its own
   * injector.
   */
  private AudioUniverseActivity injectAudioUniverseActivity(AudioUniverseActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.checkNotNull(coreComponent.navigator(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Same base-activity injection as the universe activity, without the Navigator step.
   */
  private PodcastOverviewActivity injectPodcastOverviewActivity(PodcastOverviewActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AudioQueueActivity injectAudioQueueActivity(AudioQueueActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Fragments receive only the view model factory and AppResources from
   * BaseFragment_MembersInjector. AppResources is fetched straight from coreComponent, not through
   * appResourcesProvider.
   */
  private AudioUniverseFragment injectAudioUniverseFragment(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PodcastOverviewFragment injectPodcastOverviewFragment(PodcastOverviewFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Besides the two base-fragment fields, the queue fragment's own injector also supplies an
   * AudioRepository and an AudioPlayerHelper, each null-checked in the same way as in the
   * activities.
   */
  private AudioQueueFragment injectAudioQueueFragment(AudioQueueFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNull(coreComponent.appResources(), "Cannot return null from a non-@Nullable component method"));
    AudioQueueFragment_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNull(coreComponent.audioRepository(), "Cannot return null from a non-@Nullable component method"));
    AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNull(coreComponent.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * setComponent must be called before build(). The builder holds the single required dependency
   * until then.
   */
  public static final class Builder {
    private CoreComponent component;

    private Builder() {
    }

    /**
     * Rejects null at once with NullPointerException and returns this, so calls can be chained.
     */
    public Builder setComponent(CoreComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    /**
     * Throws IllegalStateException if setComponent was never called. Each successful call creates
     * a separate component with its own providers, so two built components never share a
     * ViewModelFactory.
     */
    public AudioComponent build() {
      Preconditions.checkBuilderRequirement(component, CoreComponent.class);
      return new DaggerAudioComponent(component);
    }
  }

  /**
   * Adapts one CoreComponent accessor to the Provider interface; the remaining nested classes
   * follow the same pattern. get() calls the accessor each time and throws NullPointerException
   * with the message if it returns null.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioRepository implements Provider<AudioRepository> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_audioRepository(CoreComponent component) {
      this.component = component;
    }

    @Override
    public AudioRepository get() {
      return Preconditions.checkNotNull(component.audioRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper implements Provider<AudioPlayerHelper> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerHelper(CoreComponent component) {
      this.component = component;
    }

    @Override
    public AudioPlayerHelper get() {
      return Preconditions.checkNotNull(component.audioPlayerHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_navigator implements Provider<Navigator> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_navigator(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Navigator get() {
      return Preconditions.checkNotNull(component.navigator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * The accessor here is audioPrefs(), while the provider field that holds this adapter is
   * audioPreferencesProvider.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioPrefs implements Provider<AudioPreferences> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_audioPrefs(CoreComponent component) {
      this.component = component;
    }

    @Override
    public AudioPreferences get() {
      return Preconditions.checkNotNull(component.audioPrefs(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class com_velrotor_reader_base_di_CoreComponent_appResources implements Provider<AppResources> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_appResources(CoreComponent component) {
      this.component = component;
    }

    @Override
    public AppResources get() {
      return Preconditions.checkNotNull(component.appResources(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Feeds the favourites database to the universe and podcast overview view model factories.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_jfmDatabase implements Provider<JfmFavoritDatabase> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_jfmDatabase(CoreComponent component) {
      this.component = component;
    }

    @Override
    public JfmFavoritDatabase get() {
      return Preconditions.checkNotNull(component.jfmDatabase(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Used only by the podcast overview and queue view model factories.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_audioPlayerManager implements Provider<AudioPlayerManager> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_audioPlayerManager(CoreComponent component) {
      this.component = component;
    }

    @Override
    public AudioPlayerManager get() {
      return Preconditions.checkNotNull(component.audioPlayerManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Consumed only by PodcastOverviewViewModel_Factory among the factories wired in initialize.
   */
  private static class com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper implements Provider<PodcastDaoHelper> {
    private final CoreComponent component;

    com_velrotor_reader_base_di_CoreComponent_podcastDaoHelper(CoreComponent component) {
      this.component = component;
    }

    @Override
    public PodcastDaoHelper get() {
      return Preconditions.checkNotNull(component.podcastDaoHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
