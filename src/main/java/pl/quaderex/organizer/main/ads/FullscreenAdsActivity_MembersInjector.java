package pl.quaderex.organizer.main.ads;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills FullscreenAdsActivity.addUrl from the supplied String provider on each injection.
 */
public final class FullscreenAdsActivity_MembersInjector implements MembersInjector<FullscreenAdsActivity> {
  private final Provider<String> addUrlProvider;

  public FullscreenAdsActivity_MembersInjector(Provider<String> addUrlProvider) {  
    assert addUrlProvider != null;
    this.addUrlProvider = addUrlProvider;
  }

  public static MembersInjector<FullscreenAdsActivity> create(Provider<String> addUrlProvider) {  
      return new FullscreenAdsActivity_MembersInjector(addUrlProvider);
  }

  @Override
  public void injectMembers(FullscreenAdsActivity instance) {
    // A null instance fails at once with a clear NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.addUrl = addUrlProvider.get();
  }

  /**
   * Static variant that sets addUrl without the null check in injectMembers.
   */
  public static void injectAddUrl(FullscreenAdsActivity instance, Provider<String> addUrlProvider) {
    instance.addUrl = addUrlProvider.get();
  }
}
