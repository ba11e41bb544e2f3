/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.albetor.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
