// Stand-in for the Aliyun device-risk SDK, which no registry serves: only the members this app calls.
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
