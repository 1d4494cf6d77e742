/*
 * Bundles an HTTP connection, its input stream, URL and download status.
 */
package tallavex;

class HttpDownloadState {
	javax.microedition.io.HttpConnection connection;
	java.io.InputStream stream;
	int state;
	int totalLength;
	boolean failed;
	String url;
}
