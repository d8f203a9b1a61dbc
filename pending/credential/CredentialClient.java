package credential;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.k_2;

/**
 * Adds access to a stored credential.
 */
public interface CredentialClient extends k_2 {

    Credential getCredential();
}
