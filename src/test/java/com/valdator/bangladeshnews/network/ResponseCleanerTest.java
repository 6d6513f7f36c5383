/*
 * Checks ResponseCleaner on bodies given to it directly, and on a failing OkHttp call made through
 * its interceptor.
 */
package com.valdator.bangladeshnews.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseCleanerTest {

    private static String clean(String body) {
        // Wraps the string as a text/xml body, so cleanResponseBody can be called without any
        // network.
        return ResponseCleaner.cleanResponseBody(ResponseBody.create(MediaType.parse("text/xml"), body));
    }

    @Test
    public void dropsTextBeforeMarkupRemovesSoftHyphensAndEscapesAmpersands() {
        String nl = System.getProperty("line.separator");
        // The byte order mark and the text before the first tag are dropped, and the soft hyphen
        // entity is removed. The p and br tags vanish, and the bare ampersand becomes &amp;.
        assertEquals("<rss><title>Dhaka &amp; Sylhet rain</title></rss>",
                clean("\uFEFF junk <rss><title>Dhaka & Syl&shy;het <p><p><br>rain</title></rss>"));
        // These two come back with the platform line separator appended. A body with no tag at all
        // is kept whole rather than dropped.
        assertEquals("<a/>" + nl, clean("<a/>"));
        assertEquals("Service unavailable" + nl, clean("Service unavailable"));
    }

    @Test
    public void aFailedConnectionReachesTheCallerAsItsIOException() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor()).build();
        try {
            // Nothing listens on port 1 of this machine.
            client.newCall(new Request.Builder().url("http://127.0.0.1:1/rss.xml").build()).execute();
            fail();
        } catch (IOException expected) {
        }
    }
}
