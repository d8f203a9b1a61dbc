/*
 * Dagger factory whose get builds a new PathNodeBase on each call from one Account and one Uri
 * taken from its two providers.
 */
package app.uri;

import android.net.Uri;

import com.evernote.client.Account;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class UriFactory implements Factory {
   private final Provider<Account> contextProvider;
   private final Provider<Uri> uriProvider;

   public UriFactory(Provider<Account> contextProvider, Provider<Uri> uriProvider) {
      this.contextProvider = contextProvider;
      this.uriProvider = uriProvider;
   }

   @Override
   public Object get() {
      return new PathNodeBase(this.contextProvider.get(), this.uriProvider.get());
   }
}
