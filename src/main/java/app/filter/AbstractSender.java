package app.filter;

/**
 * Something sent between the two phones (a command or a file); the token ties it to its plugin
 * or file record.
 */
public abstract class AbstractSender {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
