/* Stand-in for the obfuscated name (j) under which the app calls cz.msebera httpclient's DefaultHttpClient (served). */
package cz.msebera.android.httpclient.impl.client;

public class j extends DefaultHttpClient {
}
