/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
