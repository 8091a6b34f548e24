/*
 * Tests the remote call task: nested JSON in a reply turns into ParamMaps and Object arrays, and
 * failures and a refused onPre reach the listener correctly. run starts an AsyncDataHandler for
 * getInfoList whose onPre returns the given flag, records which callback fired in outcome, and
 * idles so the callbacks run.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteAsyncTaskTest {

	/**
	 * A one-slot array, so the anonymous listener can write to it; null means that no callback
	 * fired.
	 */
	private final String[] outcome = new String[1];

	private void run(final boolean go) {
		new AsyncDataHandler(RuntimeEnvironment.getApplication(), "getInfoList", new RemoteAsyncTask.TaskFinishedListener() {
			@Override
			public boolean onPre() {
				return go;
			}

			@Override
			public void onFinished(ParamMap param) {
				outcome[0] = "finished";
			}

			@Override
			public void onError(String err) {
				outcome[0] = "error: " + err;
			}
		}).execute(new ParamMap());
		idle();
	}

	@Test
	public void nestedObjectsAndArraysBecomeParamMapsAndArrays() throws Exception {
		BackendServer server = startServer();
		// JSON objects decode to ParamMap and JSON arrays to Object[], at every nesting level.
		ParamMap reply = call("getInfoList", new ParamMap());
		server.stop();

		assertEquals(1, reply.getInt("status"));
		Object[] groups = (Object[]) reply.get("data");
		assertEquals(reply.getInt("count"), groups.length);
		Object[] subs = (Object[]) ((ParamMap) groups[0]).get("subs");
		assertEquals("什么是发烧", ((ParamMap) subs[0]).getString("title"));
	}

	@Test
	public void refusedConnectionIsAnError() throws Exception {
		// The backend is stopped again at once; the proxy then points at a port whose socket was
		// just closed, so nothing answers and the connection is refused.
		startServer().stop();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		useProxyPort(closedPort);
		run(true);
		assertTrue(outcome[0], outcome[0].startsWith("error: "));
	}

	@Test
	public void replyThatIsNotJsonIsAnError() throws Exception {
		startServer().stop();
		// A local server answers 200 with an HTML body, so the connection works but parsing the
		// reply fails.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>maintenance</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		useProxyPort(page.getAddress().getPort());
		run(true);
		page.stop(0);
		assertTrue(outcome[0], outcome[0].startsWith("error: "));
	}

	@Test
	public void onPreFalseCancelsTheCall() throws Exception {
		BackendServer server = startServer();
		// With onPre returning false, the task never reaches the call, so neither onFinished nor
		// onError fires.
		run(false);
		server.stop();
		assertNull(outcome[0]);
	}
}
