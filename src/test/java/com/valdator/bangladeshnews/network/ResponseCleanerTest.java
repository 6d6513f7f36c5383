package com.valdator.bangladeshnews.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseCleanerTest {

    private static String clean(String body) {
        return ResponseCleaner.cleanResponseBody(ResponseBody.create(MediaType.parse("text/xml"), body));
    }

    @Test
    public void dropsTextBeforeMarkupRemovesSoftHyphensAndEscapesAmpersands() {
        String nl = System.getProperty("line.separator");
        assertEquals("<rss><title>Dhaka &amp; Sylhet rain</title></rss>",
                clean("\uFEFF junk <rss><title>Dhaka & Syl&shy;het <p><p><br>rain</title></rss>"));
        assertEquals("<a/>" + nl, clean("<a/>"));
    }
}
