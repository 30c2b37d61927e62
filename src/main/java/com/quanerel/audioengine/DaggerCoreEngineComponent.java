/*
 * Builds the object graph behind CoreEngineComponent: the Builder collects three modules, and the
 * private constructor runs initialize, which links a factory for each binding into a chain of
 * providers. The parsing chain (type adapter factory, GsonBuilder, Gson, GsonConverter) and the
 * HTTP chain (OkHttpClient, OkClient) feed a RestAdapter.Builder together with an executor. That
 * builder yields a RestAdapter and then one AudioEngineService, which both AccountEngine and
 * ContentEngine receive. Every binding is wrapped in ScopedProvider, so it is created on its first
 * get() and the same instance is returned for the life of this component.
 */
package com.quanerel.audioengine;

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

public final class DaggerCoreEngineComponent implements CoreEngineComponent {
    /**
     * Providers are assigned only in initialize, which the constructor runs before any accessor
     * can be reached, so the accessors never see a null provider.
     */
    private Provider<AuthenticationEngine> authenticationEngineProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<OkClient> okClientProvider;
    private Provider<Executor> provideExecutorProvider;
    private Provider<AudioEngineTypeAdapterFactory> audioEngineTypeAdapterFactoryProvider;
    private Provider<GsonBuilder> provideGsonBuilderProvider;
    private Provider<Gson> provideGsonProvider;
    private Provider<GsonConverter> provideGsonConverterProvider;
    private Provider<RestAdapter.Builder> builderProvider;
    private Provider<RestAdapter> restAdapterProvider;
    private Provider<AudioEngineService> audioEngineServiceProvider;
    private Provider<AccountEngine> accountEngineProvider;
    private Provider<ContentEngine> contentEngineProvider;

    private DaggerCoreEngineComponent(Builder builder) {
        // The assert runs only when the JVM enables assertions; build always passes itself here.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {

        // Depends only on the core module, so it has no tie to the network or parsing providers.
        this.authenticationEngineProvider = ScopedProvider.create(CoreEngineModule_ProvideAuthenticationEngineFactory.create(builder.coreEngineModule));

        this.okHttpClientProvider = ScopedProvider.create(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule));

        // okHttpClientProvider must be assigned first because it is passed in here; a null
        // provider would only fail later, on get().
        this.okClientProvider = ScopedProvider.create(NetworkModule_ProvideOkClientFactory.create(builder.networkModule, okHttpClientProvider));

        this.audioEngineTypeAdapterFactoryProvider = ScopedProvider.create(ParsingModule_ProvideAudioEngineTypeAdapterFactoryFactory.create(builder.parsingModule));
        // Each parsing step takes the provider made on the line above, so these lines must keep
        // their order.
        this.provideGsonBuilderProvider = ScopedProvider.create(ParsingModule_ProvideGsonBuilderFactory.create(builder.parsingModule, audioEngineTypeAdapterFactoryProvider));
        this.provideGsonProvider = ScopedProvider.create(ParsingModule_ProvideGsonFactory.create(builder.parsingModule, provideGsonBuilderProvider));
        this.provideGsonConverterProvider = ScopedProvider.create(ParsingModule_ProvideGsonConverterFactory.create(builder.parsingModule, provideGsonProvider));

        // The executor only needs to exist before builderProvider, which takes it along with the
        // OkClient and converter providers.
        this.provideExecutorProvider = ScopedProvider.create(NetworkModule_ProvideExecutorFactory.create(builder.networkModule));

        this.builderProvider = ScopedProvider.create(NetworkModule_ProvideBuilderFactory.create(builder.networkModule, okClientProvider, provideGsonConverterProvider, provideExecutorProvider));

        this.restAdapterProvider = ScopedProvider.create(NetworkModule_ProvideRestAdapterFactory.create(builder.networkModule, builderProvider));

        // The scoped RestAdapter creates one AudioEngineService, and because this provider is
        // scoped too, the account and content engines below share that instance.
        this.audioEngineServiceProvider = ScopedProvider.create(NetworkModule_ProvideAudioEngineServiceFactory.create(builder.networkModule, restAdapterProvider));

        this.accountEngineProvider = ScopedProvider.create(CoreEngineModule_ProvideAccountEngineFactory.create(builder.coreEngineModule, audioEngineServiceProvider));

        this.contentEngineProvider = ScopedProvider.create(CoreEngineModule_ProvideContentEngineFactory.create(builder.coreEngineModule, audioEngineServiceProvider));
    }

    @Override
    public AuthenticationEngine authenticationEngine() {
        return authenticationEngineProvider.get();
    }

    @Override
    public AccountEngine accountEngine() {
        return accountEngineProvider.get();
    }

    @Override
    public ContentEngine contentEngine() {
        return contentEngineProvider.get();
    }

    /**
     * Keeps its modules after build, so calling build again yields a new component with its own
     * scoped instances but the same module objects.
     */
    public static final class Builder {
        private CoreEngineModule coreEngineModule;
        private NetworkModule networkModule;
        private ParsingModule parsingModule;

        private Builder() {
        }

        public CoreEngineComponent build() {
            // Only the core module has no default; when no NetworkModule was supplied, its no-arg
            // constructor reads the endpoint setting at this point.
            if (coreEngineModule == null) {
                throw new IllegalStateException("coreEngineModule must be set");
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            if (parsingModule == null) {
                this.parsingModule = new ParsingModule();
            }
            return new DaggerCoreEngineComponent(this);
        }

        public Builder coreEngineModule(CoreEngineModule coreEngineModule) {
            // Setters reject null at once, so build's null check only catches a module that was
            // never set.
            if (coreEngineModule == null) {
                throw new NullPointerException("coreEngineModule");
            }
            this.coreEngineModule = coreEngineModule;
            return this;
        }

        public Builder networkModule(NetworkModule networkModule) {
            if (networkModule == null) {
                throw new NullPointerException("networkModule");
            }
            this.networkModule = networkModule;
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
