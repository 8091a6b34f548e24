/*
 * Runs one HTTP POST per task. onPreExecute lets the listener veto the call. doInBackground
 * encodes the processor name and the first ParamMap as a form body, posts it to the URL a subclass
 * supplies and turns the JSON reply into nested ParamMaps. onPostExecute hands the result, or the
 * stored error text, to the listener. The error field is written on the background thread and read
 * afterwards on the main thread; a null result that reaches onPostExecute comes with an error
 * message set.
 */
package cn.meltavo.wall.remote;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * One server call: the processor name and the parameters are posted form-encoded to
 * getServerUrl, and the JSON object that comes back reaches the listener on the main thread.
 */
public abstract class RemoteAsyncTask extends AsyncTask<ParamMap, Void, ParamMap> {

	/**
	 * The callbacks run on the main thread. When onPre returns false, neither of the other two is
	 * called, because a cancelled AsyncTask skips onPostExecute.
	 */
	public interface TaskFinishedListener {
		/**
		 * Returning false cancels the call before it is sent.
		 */
		boolean onPre();

		void onFinished(ParamMap param);

		void onError(String err);
	}

	/**
	 * Used as both the connect and the read timeout.
	 */
	private static final int TIMEOUT_MILLISECONDS = 15 * 1000;

	private final Context context;
	private final String processorName;
	private final TaskFinishedListener listener;
	/**
	 * Set on the background thread just before a null return; AsyncTask makes it visible to
	 * onPostExecute.
	 */
	private String error;

	public RemoteAsyncTask(Context context, String processorName, TaskFinishedListener listener) {
		this.context = context;
		this.processorName = processorName;
		this.listener = listener;
	}

	public abstract String getServerUrl(Context context);

	@Override
	protected void onPreExecute() {
		if (listener != null && !listener.onPre()) {
			// cancel(false) does not interrupt anything; doInBackground checks isCancelled itself
			// and returns null, and onPostExecute is then replaced by onCancelled.
			cancel(false);
		}
	}

	@Override
	protected ParamMap doInBackground(ParamMap... params) {
		if (isCancelled()) {
			return null;
		}
		try {
			// Only the first ParamMap is sent; with none, the body carries just the processor
			// name.
			String body = encode(params.length > 0 ? params[0] : null);
			HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl(context)).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
				connection.setReadTimeout(TIMEOUT_MILLISECONDS);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				// Written as UTF-8 to match the charset named in Content-Type.
				out.write(body.getBytes("UTF-8"));
				out.close();

				int status = connection.getResponseCode();
				// Any final status outside 200–299 becomes an error such as "HTTP 500", and the
				// body is not read.
				if (status < 200 || status >= 300) {
					error = "HTTP " + status;
					return null;
				}
				String reply = readAll(connection.getInputStream());
				return toParamMap(new JSONObject(reply));
			} finally {
				// Runs on every path out of the try, including the early error return.
				connection.disconnect();
			}
		} catch (IOException e) {
			error = "network error: " + e.getMessage();
		} catch (JSONException e) {
			error = "bad reply: " + e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ParamMap result) {
		if (listener == null) {
			return;
		}
		if (result != null) {
			listener.onFinished(result);
		} else {
			listener.onError(error);
		}
	}

	private String encode(ParamMap params) throws IOException {
		// The processor always comes first. For example, processor "p" with {a: [1, 2]} encodes as
		// processor=p&a=1&a=2, and the order of the other keys follows the HashMap.
		StringBuilder body = new StringBuilder("processor=").append(URLEncoder.encode(processorName, "UTF-8"));
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				// An Object[] value repeats the key once per element. Any other value, null
				// included, is sent once through String.valueOf, so null is sent as the text null.
				Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] {value};
				for (Object item : values) {
					body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(item), "UTF-8"));
				}
			}
		}
		return body.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		// Decoded only after the whole stream is read, so UTF-8 characters split across two
		// 4096-byte chunks stay intact.
		return buffer.toString("UTF-8");
	}

	private static ParamMap toParamMap(JSONObject json) throws JSONException {
		ParamMap map = new ParamMap();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects and arrays are converted recursively by toValue.
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toParamMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Object[] items = new Object[array.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = toValue(array.get(i));
			}
			return items;
		}
		// JSON null becomes Java null, so ParamMap.getString returns null for it just as it does
		// for an absent key.
		return value == JSONObject.NULL ? null : value;
	}
}
