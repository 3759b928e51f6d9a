package standin;

/**
 * The one stand-in server of a test run, started on first use on 127.0.0.1, with the app's
 * hydraulics.baseURL setting pointed at it. Outside Robolectric's sandboxes (see
 * AppInstrumentationConfiguration), so every test class sees the same server.
 */
public class TestServer {
    private static StandInServer server;

    public static synchronized StandInServer get() {
        if (server == null) {
            try {
                server = new StandInServer(0).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hydraulics.baseURL", server.baseUrl());
        }
        return server;
    }
}
