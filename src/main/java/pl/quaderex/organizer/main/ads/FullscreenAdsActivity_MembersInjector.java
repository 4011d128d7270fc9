/*
 * Sets FullscreenAdsActivity's adUrl field from a String provider, either through injectMembers on
 * an instance or through the static injectAdUrl helper.
 */
package pl.quaderex.organizer.main.ads;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills FullscreenAdsActivity.adUrl from the supplied String provider on each injection.
 */
public final class FullscreenAdsActivity_MembersInjector implements MembersInjector<FullscreenAdsActivity> {
  private final Provider<String> adUrlProvider;

  public FullscreenAdsActivity_MembersInjector(Provider<String> adUrlProvider) {  
    // This is only checked when assertions are enabled. Otherwise a null provider shows up as a
    // NullPointerException at injection time.
    assert adUrlProvider != null;
    this.adUrlProvider = adUrlProvider;
  }

  public static MembersInjector<FullscreenAdsActivity> create(Provider<String> adUrlProvider) {  
      return new FullscreenAdsActivity_MembersInjector(adUrlProvider);
  }

  @Override
  public void injectMembers(FullscreenAdsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so the field gets whatever it returns at that
    // moment.
    instance.adUrl = adUrlProvider.get();
  }

  /**
   * Static variant that sets adUrl without the null check in injectMembers.
   */
  public static void injectAdUrl(FullscreenAdsActivity instance, Provider<String> adUrlProvider) {
    instance.adUrl = adUrlProvider.get();
  }
}
