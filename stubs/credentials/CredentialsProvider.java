/*
 * Stand-in for Google Play services' Smart Lock entry point (a sign-in service that can't be had here).
 */
package credentials;

import android.app.Activity;

public final class CredentialsProvider {

    private CredentialsProvider() {
    }

    public static CredentialsApiClient getClient(Activity activity) {
        return new CredentialsApiClient();
    }
}
