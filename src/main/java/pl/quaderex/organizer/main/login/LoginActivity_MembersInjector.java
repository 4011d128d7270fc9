/*
 * Fills the dispatcher field of a LoginActivity from a provider of AdsDispatcher. The constructor
 * or create keeps the provider, and each injectMembers call writes the result of provider.get() at
 * that moment into the activity.
 */
package pl.quaderex.organizer.main.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.quaderex.organizer.utils.ads.AdsDispatcher;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AdsDispatcher> dispatcherProvider;

  public LoginActivity_MembersInjector(Provider<AdsDispatcher> dispatcherProvider) {  
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<AdsDispatcher> dispatcherProvider) {  
      return new LoginActivity_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dispatcher = dispatcherProvider.get();
  }

  /**
   * Sets only this field from the given provider and, unlike injectMembers, does not first check
   * the instance for null.
   */
  public static void injectDispatcher(LoginActivity instance, Provider<AdsDispatcher> dispatcherProvider) {
    instance.dispatcher = dispatcherProvider.get();
  }
}
