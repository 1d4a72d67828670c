package ie.evtenia.rpa.luas.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP request: a GET, or a POST of the form when a body was added
 */
public class NetworkConnector {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Map<String, String> mHeaders = new HashMap<>();
    private FormBody mBody;

    public void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    public void addBody(FormBody body) {
        mBody = body;
    }

    /**
     * @return the reply's body
     * @throws IOException when the server can't be reached or answers other than 2xx
     */
    public String request(String url) throws URISyntaxException, IOException {
        Request.Builder builder = new Request.Builder().url(new URI(url).toURL());
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (mBody != null) {
            builder.post(mBody);
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Wrong response code : " + response.code());
            }
            return response.body().string();
        }
    }
}
