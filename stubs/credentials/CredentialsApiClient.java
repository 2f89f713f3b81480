/*
 * Stand-in for Google Play services' Smart Lock credentials client (a sign-in service that can't be
 * had here). Saved credentials are kept in memory for the process, one per id. A request answers with
 * the newest saved password credential; with none, or after disableAutoSignIn until the next save, it
 * fails with an ApiException (SIGN_IN_REQUIRED), as a request with no usable credential does.
 */
package credentials;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

import tasks.ResultTask;

public final class CredentialsApiClient {

    private static final Map<String, Credential> SAVED = new LinkedHashMap<>();
    private static boolean autoSignIn = true;

    CredentialsApiClient() {
    }

    /**
     * Always succeeds at once in this stub, unlike Play services, which may fail with a resolvable
     * exception so the app can ask the user to confirm the save.
     */
    public ResultTask<Void> save(Credential credential) {
        synchronized (SAVED) {
            SAVED.remove(credential.getId());
            SAVED.put(credential.getId(), credential);
            autoSignIn = true;
        }
        return ResultTask.success(null);
    }

    public ResultTask<CredentialResponse> request(CredentialRequest request) {
        synchronized (SAVED) {
            Credential newest = null;
            for (Credential credential : SAVED.values()) {
                if (credential.getPassword() != null) {
                    newest = credential;
                }
            }
            if (newest == null || !autoSignIn || !request.isPasswordLoginSupported()) {
                return ResultTask.failure(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return ResultTask.success(new CredentialResponse(newest));
        }
    }

    public ResultTask<Void> delete(Credential credential) {
        synchronized (SAVED) {
            SAVED.remove(credential.getId());
        }
        return ResultTask.success(null);
    }

    public ResultTask<Void> disableAutoSignIn() {
        synchronized (SAVED) {
            autoSignIn = false;
        }
        return ResultTask.success(null);
    }
}
