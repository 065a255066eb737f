/*
 * Stand-in for the old single-class NanoHTTPD API that MyServer extends, which no registry
 * serves: only the members MyServer uses. The HTTP work is handed on to the served package
 * org.nanohttpd:nanohttpd 2.3.1 (fi.iki.elonen.NanoHTTPD).
 */
package tw.norvilor.omega.fingertimerfree;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class NanoHTTPD {
	private final fi.iki.elonen.NanoHTTPD server;

	/** Starts listening on the port; throws IOException when it can't. */
	public NanoHTTPD(int port, File wwwroot) throws IOException {
		server = new fi.iki.elonen.NanoHTTPD(port) {
			@Override
			public Response serve(IHTTPSession session) {
				Properties header = new Properties();
				header.putAll(session.getHeaders());
				Properties parms = new Properties();
				Properties files = new Properties();
				try {
					Map<String, String> body = new HashMap<String, String>();
					session.parseBody(body);
					files.putAll(body);
				} catch (Exception e) {
					return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
				}
				parms.putAll(session.getParms());
				final NanoHTTPD.Response r = NanoHTTPD.this.serve(session.getUri(), session.getMethod().name(), header, parms, files);
				return newFixedLengthResponse(new Response.IStatus() {
					public String getDescription() {
						return r.status;
					}

					public int getRequestStatus() {
						return Integer.parseInt(r.status.split(" ")[0]);
					}
				}, r.mimeType, r.text);
			}
		};
		server.start();
	}

	public abstract Response serve(String uri, String method, Properties header, Properties parms, Properties files);

	public void stop() {
		server.stop();
	}

	public class Response {
		final String status, mimeType, text;

		public Response(String status, String mimeType, String text) {
			this.status = status;
			this.mimeType = mimeType;
			this.text = text;
		}
	}
}
