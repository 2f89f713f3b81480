/*
 * Stand-in for Google Play services' Smart Lock credential response (a sign-in service that can't be
 * had here).
 */
package credentials;

import com.google.android.gms.auth.api.credentials.Credential;

public final class CredentialResponse {

    private final Credential credential;

    CredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
