/*
 * Tests RequestHelper's blocking and callback request builders against a local MockWebServer. The
 * dispatcher answers every request with 404 and echoes its path as the body, so each check reads
 * the recorded request for method, path, headers and body. call wraps an okhttp Callback in a
 * future, waits up to 10 seconds, and returns null on IOException or else the next recorded
 * request.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.*;
import org.junit.*;

public class RequestHelperTest extends AppTestBase {
    MockWebServer web = new MockWebServer();
    /**
     * The TreeMap keeps a before b, giving a fixed parameter order; b holds "x%20y" to show how
     * each builder encodes a percent sign. h is a single custom header.
     */
    Map<String, String> ab = new TreeMap<>(Map.of("a", "1", "b", "x%20y")), h = Map.of("H", "v");

    @Before
    public void answer() {
        web.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setResponseCode(404).setBody(r.getPath());
            }
        });
    }

    @After
    public void stopWeb() throws IOException {
        web.shutdown();
    }

    String url(String path) {
        return web.url(path).toString();
    }

    RecordedRequest call(Consumer<Callback> c) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        c.accept(new Callback() {
            public void onFailure(Call call, IOException e) { f.complete(e); }
            // Closing the response releases its connection before the next call.
            public void onResponse(Call call, Response r) { r.close(); f.complete(r); }
        });
        // After a failure no request reached the server, and takeRequest would block, so null is
        // returned instead.
        return f.get(10, TimeUnit.SECONDS) instanceof IOException ? null : web.takeRequest();
    }

    @Test
    public void blockingCalls() throws Exception {
        RequestHelper rh = RequestHelper.getInstance();
        Response r = rh.getResponseFromUrl(url("/a"), "k");
        assertEquals(404, r.code());
        assertEquals("/a", r.body().string());
        RecordedRequest q = web.takeRequest();
        // A key is sent as an OAuth consumer key header; the call without a key sends no
        // Authorization header.
        assertEquals("OAuth oauth_consumer_key=\"k\"", q.getHeader("Authorization"));
        assertEquals("application/json", q.getHeader("Accept"));
        rh.getResponseFromUrl(url("/b")).close();
        assertNull(web.takeRequest().getHeader("Authorization"));
        // An unreachable port yields null rather than an exception.
        assertNull(rh.getResponseFromUrl("http://127.0.0.1:1/", "k"));
        rh.buildGetRequest(url("/c"), h, ab).close();
        q = web.takeRequest();
        // Query values are percent-encoded, so "x%20y" becomes "x%2520y", whereas the form body
        // below carries it unchanged.
        assertEquals("/c?a=1&b=x%2520y", q.getPath());
        assertEquals("v", q.getHeader("H"));
        assertEquals("no-cache", q.getHeader("Cache-Control"));
        rh.buildFormBodyPostRequest(url("/d"), null, ab).close();
        q = web.takeRequest();
        assertEquals("POST a=1&b=x%20y", q.getMethod() + " " + q.getBody().readUtf8());
        assertEquals("application/x-www-form-urlencoded", q.getHeader("Content-Type"));
        // An invalid URL returns null from the blocking form POST; in the callback form it ends in
        // onFailure.
        assertNull(rh.buildFormBodyPostRequest("nonsense", null, ab));
    }

    @Test
    public void enqueuedCalls() throws Exception {
        RequestHelper rh = RequestHelper.getInstance();
        assertTrue(call(c -> rh.loadAsync(url("/e"), "k", c)).getHeader("Authorization").contains("\"k\""));
        assertNull(call(c -> rh.loadAsync(url("/e"), null, c)).getHeader("Authorization"));
        assertNull(call(c -> rh.loadAsync("nonsense", "k", c)));
        assertEquals("/f?q=a%20b", call(c -> rh.getResponseFromUrl(url("/f"), Map.of("q", "a b"), c)).getPath());
        // Extra parameters are appended after an existing query with "&", "=" and "#" escaped.
        assertEquals("/g?a=1&b=x%26y%3Dz%23w", call(c -> rh.buildGetRequest(url("/g?a=1"), null, Map.of("b", "x&y=z#w"), c)).getPath());
        assertEquals("no-cache", call(c -> rh.buildGetRequest(url("/h"), c)).getHeader("Cache-Control"));
        RecordedRequest q = call(c -> rh.buildFormBodyPostRequest(url("/i"), h, ab, c));
        assertEquals("v a=1&b=x%20y", q.getHeader("H") + " " + q.getBody().readUtf8());
        // A JsonObject body is sent unchanged as JSON, while a Map is sent as a JSON object with
        // string values.
        q = call(c -> rh.buildPostRequest(url("/j"), JsonParser.parseString("{\"a\":1}").getAsJsonObject(), c));
        assertEquals("application/json; charset=utf-8 {\"a\":1}", q.getHeader("Content-Type") + " " + q.getBody().readUtf8());
        assertEquals("{\"a\":\"1\"}", call(c -> rh.buildPostRequest(url("/k"), Map.of("a", "1"), c)).getBody().readUtf8());
        q = call(c -> rh.buildJsonBodyPostRequest(url("/l"), h, Map.of("a", "1"), c));
        assertEquals("v {\"a\":\"1\"}", q.getHeader("H") + " " + q.getBody().readUtf8());
    }
}
