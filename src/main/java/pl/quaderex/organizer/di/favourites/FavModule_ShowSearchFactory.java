/*
 * Wraps the module's showSearch flag, which the module returns as false, as a Boolean from each
 * get call.
 */
package pl.quaderex.organizer.di.favourites;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FavModule_ShowSearchFactory implements Factory<Boolean> {
  private final FavModule module;

  public FavModule_ShowSearchFactory(FavModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Boolean get() {  
    // The boolean is boxed before the check, so a null is never seen here.
    return Preconditions.checkNotNull(
        module.showSearch(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Boolean> create(FavModule module) {  
    return new FavModule_ShowSearchFactory(module);
  }

}
