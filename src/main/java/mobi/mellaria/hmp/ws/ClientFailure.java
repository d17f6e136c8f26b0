/*
 * Reduces a Retrofit error to an immutable value made of a failure type, the HTTP status (0 when
 * no answer arrived) and the error message. The clients' failure callbacks build it through
 * retrofit(). ToastsBuilder later reads the type to choose a warning toast, and isRetryable reads
 * it to decide whether repeating the call could help.
 */
package mobi.mellaria.hmp.ws;

import android.content.Context;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.Toasts;

import retrofit.RetrofitError;

/**
 * Why a web-service call failed, read from its RetrofitError: no answer (NETWORK) or the HTTP
 * status of the answer.
 */
public class ClientFailure {

    public enum Type {
        NETWORK, BAD_REQUEST, UNAUTHORIZED, NOT_FOUND, CONFLICT, SERVER, UNKNOWN
    }

    /**
     * Shared instance with status 0 and no message; retrofit() returns it for a null error, and
     * ToastsBuilder uses it for a null failure.
     */
    public static final ClientFailure UNKNOWN = new ClientFailure(Type.UNKNOWN, 0, null);

    private final Type type;
    private final int status;
    private final String message;

    private ClientFailure(Type type, int status, String message) {
        this.type = type;
        this.status = status;
        this.message = message;
    }

    /**
     * A null error gives UNKNOWN.
     */
    public static ClientFailure retrofit(Context context, RetrofitError error) {
        if (error == null) {
            return UNKNOWN;
        }
        // Tested before the response because a network failure has no HTTP answer, which is why
        // the status stays 0.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return new ClientFailure(Type.NETWORK, 0, error.getMessage());
        }
        // Any other error kind without a response also becomes UNKNOWN with status 0.
        if (error.getResponse() == null) {
            return new ClientFailure(Type.UNKNOWN, 0, error.getMessage());
        }
        int status = error.getResponse().getStatus();
        Type type;
        // 401 and 403 both map to UNAUTHORIZED, and every status from 500 up maps to SERVER.
        // Unlisted codes keep their status but become UNKNOWN; for example, 422 gives type UNKNOWN
        // with status 422.
        if (status == 400) type = Type.BAD_REQUEST;
        else if (status == 401 || status == 403) type = Type.UNAUTHORIZED;
        else if (status == 404) type = Type.NOT_FOUND;
        else if (status == 409) type = Type.CONFLICT;
        else if (status >= 500) type = Type.SERVER;
        else type = Type.UNKNOWN;
        return new ClientFailure(type, status, error.getMessage());
    }

    public Type getType() {
        return type;
    }

    /**
     * Only a missing answer or a server error may succeed when tried again.
     */
    public boolean isRetryable() {
        return type == Type.NETWORK || type == Type.SERVER;
    }

    @Override
    public String toString() {
        return "ClientFailure{type=" + type + ", status=" + status + ", message='" + message + "'}";
    }

    /**
     * Shows the toast that fits the failure's type; the caller may name the message for a
     * conflict or a bad request.
     */
    public static class ToastsBuilder {
        private final Context context;
        private final ClientFailure failure;
        /**
         * Used when withConflict or withBadRequest is not called; a conflict then shows the
         * generic unexpected message.
         */
        private int conflictResId = R.string.error_unexpected;
        private int badRequestResId = R.string.error_bad_request;

        private ToastsBuilder(Context context, ClientFailure failure) {
            this.context = context;
            // Replacing null with UNKNOWN means build() never dereferences a null failure.
            this.failure = failure == null ? UNKNOWN : failure;
        }

        public static ToastsBuilder clientFailure(Context context, ClientFailure failure) {
            return new ToastsBuilder(context, failure);
        }

        public ToastsBuilder withConflict(int resId) {
            conflictResId = resId;
            return this;
        }

        public ToastsBuilder withBadRequest(int resId) {
            badRequestResId = resId;
            return this;
        }

        public void build() {
            // SERVER, NOT_FOUND and UNKNOWN all reach the default branch and show the same
            // unexpected-error toast.
            switch (failure.getType()) {
                case CONFLICT: Toasts.warn(context, conflictResId); break;
                case BAD_REQUEST: Toasts.warn(context, badRequestResId); break;
                case UNAUTHORIZED: Toasts.warn(context, R.string.error_unauthorized); break;
                case NETWORK: Toasts.warn(context, R.string.error_network); break;
                default: Toasts.warn(context, R.string.error_unexpected); break;
            }
        }
    }
}
