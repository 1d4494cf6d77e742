package tallavex;

class HttpDownloadState {
	javax.microedition.io.HttpConnection connection;
	java.io.InputStream stream;
	int state;
	int totalLength;
	boolean finished;
	String url;
}
