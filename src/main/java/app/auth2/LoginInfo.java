package app.auth2;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Who signed in where: the user name and the service host of a login (the other parts a login
 * carries are not kept). Two logins are the same when they name the same user on the same host.
 */
public class LoginInfo {

    private final String username;
    private final String host;

    public LoginInfo(boolean secondFactor, String username, @Nullable String password, String host,
            @Nullable String authToken, @Nullable String openIdToken, @Nullable Integer port) {
        this.username = username;
        this.host = host;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoginInfo)) {
            return false;
        }
        LoginInfo other = (LoginInfo) o;
        return Objects.equals(username, other.username) && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, host);
    }
}
