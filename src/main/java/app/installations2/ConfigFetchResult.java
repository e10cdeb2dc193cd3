/*
 * Immutable result value assembled with a generated builder, carrying an auth token, two
 * identifier strings, a fetch status and a message.
 */
package app.installations2;

import com.google.auto.value.AutoValue;

/** Immutable result value with an auth token, two ids, a status and a message. */
@AutoValue
public abstract class ConfigFetchResult {
    public static Builder builder() {
        // Unlike AuthToken's factory, nothing is preset here, so all five properties are required
        // and AutoValue's build throws if any of them was never set.
        return new AutoValue_ConfigFetchResult.Builder();
    }

    public abstract AuthToken getAuthToken();
    public abstract String getFid();
    public abstract String getRefreshToken();

    public abstract FetchStatus getStatus();
    public abstract String getMessage();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract ConfigFetchResult build();

        public abstract Builder setAuthToken(AuthToken authToken);
        public abstract Builder setFid(String fid);
        public abstract Builder setRefreshToken(String refreshToken);

        public abstract Builder setStatus(FetchStatus status);
        public abstract Builder setMessage(String message);
    }

    public enum FetchStatus {
        OK,
        BAD_CONFIG
    }
}
