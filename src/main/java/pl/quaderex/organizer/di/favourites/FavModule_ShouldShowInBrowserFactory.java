/*
 * Exposes the module's browser-display flag as a boxed Boolean, calling shouldShowInBrowser on
 * each get.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FavModule_ShouldShowInBrowserFactory implements Factory<Boolean> {
  private final FavModule module;

  public FavModule_ShouldShowInBrowserFactory(FavModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Boolean get() {  
    // The primitive result is autoboxed before this check, so the null branch can never trip.
    return Preconditions.checkNotNull(
        module.shouldShowInBrowser(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Boolean> create(FavModule module) {  
    return new FavModule_ShouldShowInBrowserFactory(module);
  }

}
