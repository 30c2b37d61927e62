package com.quanerel.audioengine.mobile;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * Simple web server bound to localhost.
 */
public class SimpleWebServer extends Thread implements HttpRequestHandler, HttpResponseInterceptor {

	private static final String TAG = "SimpleWebServer";

	/**
	 * Port bound by the most recently constructed server; it is static, so all instances share one
	 * value and the last constructor call wins.
	 */
	public static int mPORT;

	/**
	 * Set true when run() starts and false once its loop exits, so it reports whether the accept
	 * loop is active, not whether the socket is open.
	 */
	private boolean isRunning = false;
	/**
	 * Checked before each accept; the constructor clears it and shutdown() sets it again.
	 */
	private boolean shouldStop = true; // Flag to gracefully handle shutdown
	private ServerSocket serversocket;
	private HttpParams params;
	private HttpService httpService;

	public SimpleWebServer(int port) throws IOException {
		shouldStop = false;

		// Restrict to localhost connections
		serversocket = new ServerSocket(port, 0,
				InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));

		// When using port 0, pick any free port.
		mPORT = serversocket.getLocalPort();
		QuanerelLog.d(TAG, "mPORT set to "+ mPORT);

		// Set up the HTTP protocol processor
		this.params = new BasicHttpParams();
		// The 5000 ms SO_TIMEOUT bounds each blocking read on a worker connection, so an idle
		// keep-alive connection ends with SocketTimeoutException after 5 seconds; ResponseServer
		// writes the ORIGIN_SERVER value as the Server header.
		this.params
		.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
		.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
				8 * 1024)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK,
						false)
						.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
						.setParameter(CoreProtocolPNames.ORIGIN_SERVER,
								"SimpleWebServer/1.1");

		// Interceptors run in the order added, so process() sees the response after the date,
		// server, content and connection headers are set.
		BasicHttpProcessor httpproc = new BasicHttpProcessor();
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());
		// Registering this server as the last interceptor lets process() turn range replies into
		// 206, using the attributes handle() left in the shared HttpContext.
		httpproc.addInterceptor(this);

		// Set up request handlers
		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		// The "*" pattern matches every request URI, so handle() serves all paths.
		registry.register("*", this);

		// Set up the HTTP service
		httpService = new HttpService(httpproc,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
		httpService.setParams(this.params);
		httpService.setHandlerResolver(registry);

	}

	@Override
	public void run() {
		isRunning = true;
		// shutdown() sets shouldStop and closes the socket; the close makes the blocked accept()
		// throw SocketException, after which this check ends the loop.
		while (!shouldStop) {
			try {
				QuanerelLog.i(TAG, "Listening for connection on port "
						+ serversocket.getLocalPort());
				// Block until a connection is received
				Socket socket = serversocket.accept();
				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				QuanerelLog.i(TAG, "Incoming connection from " + socket.getInetAddress());
				// Binding applies the same params, including the 5-second read timeout, to the
				// accepted socket.
				conn.bind(socket, params);

				// Start worker thread
				Thread worker = new WorkerThread(httpService, conn);
				// Daemon workers do not keep the JVM alive on their own.
				worker.setDaemon(true);
				worker.start();
			} catch (SocketException e) {
				// Likely due to close. Ignore.
				QuanerelLog.i(TAG,
						"Streaming server caught socket exception, likely due to close. "
								+ e.getMessage());
			} catch (InterruptedIOException e) {
				QuanerelLog.e(TAG, "Streaming server caught interrupted I/O exception: " + e.getMessage());
			} catch (IOException e) {
				QuanerelLog.e(TAG, "Streaming server caught I/O error making connection thread: " + e.getMessage());
			}
		}
		QuanerelLog.i(TAG, "Shutting down steaming server.");
		// Make sure we know we're really shutdown
		isRunning = false;
	}

	/**
	 * Shutdown the server.
	 */
	public void shutdown() {
		QuanerelLog.d(TAG, "Shutdown requested...");
		// Closing the socket is what unblocks accept() in run(); isRunning() turns false only
		// after run() has seen this flag and left its loop.
		shouldStop = true;
		try {
			serversocket.close();
		} catch (IOException e) {
			QuanerelLog.e(TAG, "Error closing socket!");
		}
	}

	/**
	 * @return whether the server is still running.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Determines whether this is a range request or not and then
	 * handles the request.
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		// -1 marks a missing bound, and both staying -1 means no Range header was seen; when
		// several Range headers are present, the last one wins.
		long start = -1;
		long end = -1;
		for (Header h : request.getAllHeaders()) {
			QuanerelLog.d(TAG, "Request Header: " + h.getName() + " => "
					+ h.getValue());
			if ("range".equalsIgnoreCase(h.getName())) {
				// A value without "=" makes split("=")[1] throw ArrayIndexOutOfBoundsException. A
				// non-numeric or multi-range value such as "bytes=0-1,3-4" gives bounds "0",
				// "1,3", "4", and Long.valueOf("1,3") throws NumberFormatException.
				final String rangeHeader = h.getValue();
				// Parsing examples: "bytes=0-4" gives 0 and 4, "bytes=6-" gives 6 and -1, and
				// "bytes=-5", the last 5 bytes, gives -1 and 5.
				String range = rangeHeader.split("=")[1];
				final String[] bounds = range.split("-");
				if (range.startsWith("-")) {
					start = -1;
					end = Long.valueOf(bounds[1]);
				} else if (bounds.length == 1 && range.endsWith("-")) {
					// split drops the trailing empty string, so "6-" yields a single element.
					start = Long.valueOf(bounds[0]);
					end = -1;
				} else {
					start = Long.valueOf(bounds[0]);
					end = Long.valueOf(bounds[1]);
				}

			}
		}

		long length = 0;

		// The context lasts for the whole connection, so attributes from an earlier range request
		// must be removed here, or process() would mark this full reply as 206.
		if (start == -1 && end == -1) {
			context.removeAttribute("RangeStart");
			context.removeAttribute("RangeEnd");
			length = handleRequest(request, response, context);
		} else {
			context.setAttribute("RangeStart", start);
			context.setAttribute("RangeEnd", end);
			length = handleRangeRequest(request, response, context, start, end);
		}

		// FullLength is set on both paths, so process() can unbox it whenever the range attributes
		// are present.
		context.setAttribute("FullLength", length);

	}

	/**
	 * Handles a normal request to this server, returning a fixed body after a
	 * delay.
	 */
	public long handleRequest(HttpRequest request, HttpResponse response,
			HttpContext context) {
		// Sleeps 10 seconds before attaching the body, so each plain request takes at least that
		// long; an interrupt ends the sleep early and is ignored.
		response.setStatusCode(HttpStatus.SC_OK);

		long length = 0;

		try {
			StringEntity body = new StringEntity("Hello World");
			try {
				Thread.sleep(10000);
			} catch (Exception e) {
			}
			response.setEntity(body);
			// StringEntity encodes with its default ISO-8859-1 charset, so "Hello World" gives 11
			// bytes.
			length = body.getContentLength();
		} catch (UnsupportedEncodingException e) {
			// On this path no entity is set and 0 is returned as the length.
			QuanerelLog.e(TAG, "UnsupportedEncoding...");
		}

		return length;

	}

	/**
	 * Handles request for a range of bytes; an end of -1 means up to the end.
	 */
	public long handleRangeRequest(HttpRequest request, HttpResponse response,
			HttpContext context, long start, long end) {
		// The status stays 200 here; process() changes it to 206 and adds Content-Range
		// afterwards.
		response.setStatusCode(HttpStatus.SC_OK);

		// Returns the full text length, not the slice length, because process() needs the total
		// for Content-Range.
		int length = 0;

		try {
			String s = new String("Hello World");
			length = s.length();
			if (start == -1) {
				// For a suffix range, "bytes=-5" gives end 5, so start = max(0, 11 - 5) = 6 and
				// the slice runs to the end; a suffix longer than the text clamps start to 0.
				start = Math.max(0, length - end);
				end = -1;
			}
			// end is inclusive, hence end + 1: "bytes=0-4" gives substring(0, 5) = "Hello". An end
			// of 11 or more, or a start beyond the end, throws StringIndexOutOfBoundsException.
			s = s.substring((int) start, end == -1 ? length : (int) end + 1);
			StringEntity body = new StringEntity(s);
			response.setEntity(body);
		} catch (UnsupportedEncodingException e) {
			QuanerelLog.e(TAG, "UnsupportedEncoding...");
		}

		return length;

	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {

		// handle() set these on this connection's context as boxed long values, so the casts to
		// Long hold.
		Long rangeStart = (Long) context.getAttribute("RangeStart");
		Long rangeEnd = (Long) context.getAttribute("RangeEnd");
		Long fullLength = (Long) context.getAttribute("FullLength");
		// Both attributes are present only after the range path ran. Otherwise, or when the
		// handler set a non-success status, the handler's status is kept.
		if (rangeStart != null && rangeEnd != null
				&& response.getStatusLine().getStatusCode() < HttpStatus.SC_MULTIPLE_CHOICES) {

			long start = rangeStart;
			long end = rangeEnd;

			// A suffix range asks for the last "end" bytes, e.g. "bytes=-5" of 11 gives "bytes 6-10/11".
			if (start == -1) {
				start = Math.max(0, fullLength - end);
				end = -1;
			}
			// An open-ended range ends at the last byte, e.g. "bytes 6-10/11".
			if (end == -1) {
				end = fullLength - 1;
			}

			// A closed range passes through unchanged: "bytes=0-4" of 11 gives "bytes 0-4/11".
			response.setHeader("Content-Range", "bytes " + start + "-" + end
					+ "/" + fullLength);
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
		}

		for (Header h : response.getAllHeaders()) {
			QuanerelLog.d(TAG, "Response Header: " + h.getName() + " => "
					+ h.getValue());
		}
		QuanerelLog.d(TAG, "RESPONSE CODE: " + response.getStatusLine().getStatusCode());

	}

	/**
	 * Serves all requests on one connection on its own thread until the connection closes, the
	 * thread is interrupted or an exception ends the loop.
	 */
	static class WorkerThread extends Thread {

		private final HttpService httpservice;
		private final HttpServerConnection conn;

		public WorkerThread(final HttpService httpservice,
				final HttpServerConnection conn) {
			super();
			this.httpservice = httpservice;
			this.conn = conn;
		}

		@Override
		public void run() {
			QuanerelLog.d(TAG, "New connection thread");
			// One context per connection is reused for each request on it; handle() relies on this
			// when it clears stale range attributes.
			HttpContext context = new BasicHttpContext(null);
			try {
				while (!Thread.interrupted() && this.conn.isOpen()) {
					// Each call reads one request, runs the handler and interceptors and writes
					// the response; looping keeps serving further requests on a keep-alive
					// connection.
					this.httpservice.handleRequest(this.conn, context);
				}
			} catch (SocketTimeoutException ste) {
				// Raised when no data arrives within the 5-second SO_TIMEOUT, which ends idle
				// keep-alive connections.
				QuanerelLog.i(TAG, "Socket timed out.");
			} catch (ConnectionClosedException ex) {
				QuanerelLog.d(TAG, "Client closed connection. " + ex.getMessage());
			} catch (IOException ex) {
				QuanerelLog.e(TAG, "I/O error: " + ex.getMessage());
				ex.printStackTrace();
			} catch (HttpException ex) {
				QuanerelLog.e(TAG, "HTTP protocol violation: " + ex.getMessage());
			} finally {
				// shutdown connection in this thread
				try {
					// The finally block closes the connection on every exit from the loop,
					// whichever exception ended it.
					this.conn.shutdown();
				} catch (IOException ignore) {
				}
			}
		}
	}

}
