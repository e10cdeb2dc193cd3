/*
 * Immutable token value built through a generated builder: status, token and expiration time
 * travel together, and the status enum separates a usable token from configuration and
 * authorization failures.
 */
package app.installations2;

import com.google.auto.value.AutoValue;

/** Value holding a token with its status and expiration time. */
@AutoValue
public abstract class AuthToken {
    public static Builder builder() {
        // Only expiration is preset, to 0; status and token have no default, so AutoValue's build
        // throws if either is left unset.
        return new AutoValue_AuthToken.Builder().setExpirationMillis(0);
    }

    public abstract AuthTokenStatus getStatus();
    public abstract String getToken();
    public abstract long getExpirationMillis();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract AuthToken build();

        public abstract Builder setStatus(AuthTokenStatus status);
        public abstract Builder setToken(String token);
        public abstract Builder setExpirationMillis(long expirationTime);
    }

    public enum AuthTokenStatus {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    }
}
