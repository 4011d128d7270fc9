/*
 * Sets InforSplashActivity.dispatcher to an AdsDispatcher taken from the given Provider.
 * injectMembers throws a NullPointerException for a null activity, while the static
 * injectDispatcher assigns without checking.
 */
package pl.quaderex.organizer.main.splash;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.utils.ads.AdsDispatcher;

public final class InforSplashActivity_MembersInjector implements MembersInjector<InforSplashActivity> {
  private final Provider<AdsDispatcher> dispatcherProvider;

  public InforSplashActivity_MembersInjector(Provider<AdsDispatcher> dispatcherProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider surfaces later,
    // when get() is called on it.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<InforSplashActivity> create(Provider<AdsDispatcher> dispatcherProvider) {  
      return new InforSplashActivity_MembersInjector(dispatcherProvider);
  }

@Override
  public void injectMembers(InforSplashActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dispatcher = dispatcherProvider.get();
  }

  public static void injectDispatcher(InforSplashActivity instance, Provider<AdsDispatcher> dispatcherProvider) {  
    instance.dispatcher = dispatcherProvider.get();
  }
}
