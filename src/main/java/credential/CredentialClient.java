/*
 * A Play services Result that also carries a Credential.
 */
package credential;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Result;

public interface CredentialClient extends Result {

    Credential getCredential();
}
