/*
 * Implements AudioEngineComponent by wiring the network, parsing and encryption modules into a
 * chain of providers. Each provider is wrapped in ScopedProvider, so its object is created on the
 * first get and then reused for the life of this component instance; separate instances share
 * nothing. The service path runs from the OkHttp client, the Gson converter and an executor into a
 * RestAdapter builder, then the RestAdapter, and finally AudioEngineService, while MrCrypto comes
 * from the encryption module alone. Instances come only from builder() or create(), since the
 * constructor is private.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.crypt.MrCrypto;
import com.quanerel.audioengine.model.util.AudioEngineTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.ScopedProvider;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public final class DaggerAudioEngineComponent implements AudioEngineComponent {
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<OkClient> provideOkClientProvider;
  private Provider<Executor> provideExecutorProvider;
  private Provider<RestAdapter.Builder> provideBuilderProvider;
  private Provider<RestAdapter> provideRestAdapterProvider;
  private Provider<AudioEngineService> provideAudioEngineServiceProvider;
  private Provider<MrCrypto> provideMrCryptoProvider;
  private Provider<AudioEngineTypeAdapterFactory> provideAudioEngineTypeAdapterFactoryProvider;
  private Provider<GsonBuilder> provideGsonBuilderProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<GsonConverter> provideGsonConverterProvider;

  private DaggerAudioEngineComponent(Builder builder) {  
    // Checked only when assertions are enabled; build always passes itself here.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  public static AudioEngineComponent create() {  
    return builder().build();
  }

  /**
   * Order matters: each provider is created after the providers it is handed, because they are
   * passed as fields that would otherwise still be null. Nothing is built here; objects are made
   * only when audioEngineService or mrCrypto calls get.
   */
  private void initialize(final Builder builder) {
    this.provideOkHttpClientProvider =
        ScopedProvider.create(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule));

    this.provideOkClientProvider =
        ScopedProvider.create(
            NetworkModule_ProvideOkClientFactory.create(
                builder.networkModule, provideOkHttpClientProvider));

    // The Gson chain runs from the type adapter factory to GsonBuilder, Gson and the converter,
    // each step fed the provider before it.
    this.provideAudioEngineTypeAdapterFactoryProvider =
        ScopedProvider.create(
            ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory.create(
                builder.parsingModule));

    this.provideGsonBuilderProvider =
        ScopedProvider.create(
            ParsingModule_ProvideGsonBuilderFactory.create(
                builder.parsingModule, provideAudioEngineTypeAdapterFactoryProvider));

    this.provideGsonProvider =
        ScopedProvider.create(
            ParsingModule_ProvideGsonFactory.create(builder.parsingModule, provideGsonBuilderProvider));

    this.provideGsonConverterProvider =
        ScopedProvider.create(
            ParsingModule_ProvideGsonConverterFactory.create(
                builder.parsingModule, provideGsonProvider));

    this.provideExecutorProvider =
        ScopedProvider.create(NetworkModule_ProvideExecutorFactory.create(builder.networkModule));

    // The builder receives the HTTP client, the Gson converter and the executor, so one Gson setup
    // parses the responses of every service call.
    this.provideBuilderProvider =
        ScopedProvider.create(
            NetworkModule_ProvideBuilderFactory.create(
                builder.networkModule,
                provideOkClientProvider,
                provideGsonConverterProvider,
                provideExecutorProvider));

    this.provideRestAdapterProvider =
        ScopedProvider.create(
            NetworkModule_ProvideRestAdapterFactory.create(builder.networkModule, provideBuilderProvider));

    this.provideAudioEngineServiceProvider =
        ScopedProvider.create(
            NetworkModule_ProvideAudioEngineServiceFactory.create(
                builder.networkModule, provideRestAdapterProvider));

    // MrCrypto depends on nothing else in this graph.
    this.provideMrCryptoProvider =
        ScopedProvider.create(
            EncryptionModule_ProvideMrCryptoFactory.create(builder.encryptionModule));
  }

  @Override
  public AudioEngineService audioEngineService() {
    // Repeated calls return the same AudioEngineService instance for this component.
    return provideAudioEngineServiceProvider.get();}

  @Override
  public MrCrypto mrCrypto() {
    return provideMrCryptoProvider.get();}

  public static final class Builder {
    private NetworkModule networkModule;
    private EncryptionModule encryptionModule;
    private ParsingModule parsingModule;

    private Builder() {  
    }

    /**
     * Any module not set beforehand is created with its no-argument constructor, so
     * builder().build() works with no setup.
     */
    public AudioEngineComponent build() {  
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (encryptionModule == null) {
        this.encryptionModule = new EncryptionModule();
      }
      if (parsingModule == null) {
        this.parsingModule = new ParsingModule();
      }
      return new DaggerAudioEngineComponent(this);
    }

    /**
     * A null argument throws NullPointerException naming the module instead of being quietly
     * replaced with a default in build.
     */
    public Builder networkModule(NetworkModule networkModule) {  
      if (networkModule == null) {
        throw new NullPointerException("networkModule");
      }
      this.networkModule = networkModule;
      return this;
    }

    public Builder encryptionModule(EncryptionModule encryptionModule) {  
      if (encryptionModule == null) {
        throw new NullPointerException("encryptionModule");
      }
      this.encryptionModule = encryptionModule;
      return this;
    }

    public Builder parsingModule(ParsingModule parsingModule) {  
      if (parsingModule == null) {
        throw new NullPointerException("parsingModule");
      }
      this.parsingModule = parsingModule;
      return this;
    }
  }
}
