/*
 * Repairs XML-like HTTP response bodies before a parser sees them. ResponseCleaningInterceptor
 * reads each 200 response that has a body, passes it through cleanResponseBody, and swaps in the
 * cleaned text while keeping the original content type. cleanResponseBody drops any text before
 * the first '<', removes two fixed fragments and escapes every '&'. replaceCleaningMarker later
 * swaps cleaningMarker for "-&-" in text.
 */
package com.valdator.bangladeshnews.network;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResponseCleaner {

    public static class ResponseCleaningInterceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            okhttp3.Request request = chain.request();

            okhttp3.Response response;
            // Network failures are logged and rethrown unchanged, so the caller still sees the
            // IOException.
            try {
                response = chain.proceed(request);
            } catch (IOException ex) {
                timber.log.Timber.e(ex, "ResponseCleaningLadyInterceptor -> intercept");
                throw ex;
            }
            // Only status 200 is cleaned; any other status, including other 2xx codes, passes
            // through untouched.
            if (response.code() == 200
                    && response.body() != null) {
                String cleaned = cleanResponseBody(response.body());
                // A null or empty result keeps the original response object.
                if (!TextUtils.isEmpty(cleaned)) {
                    response = response.newBuilder()
                            .body(okhttp3.ResponseBody.create(response.body().contentType(), cleaned))
                            .build();
                }
            }

            return response;
        }
    }

    /**
     * replaceAll treats this value as a regex; it contains no special characters, so it matches
     * literally.
     */
    public static String cleaningMarker = "_cleaning_lady_and_";

    public static String cleanResponseBody(okhttp3.ResponseBody responseBody) {
        String body = null;
        try {
            //read body
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
            StringBuilder builder = new StringBuilder();
            // Every line, the last one included, gets this separator appended, so the body always
            // ends with one even if the server's did not.
            String newLine = System.getProperty("line.separator");

            String inputStr;
            while ((inputStr = reader.readLine()) != null) {
                builder.append(inputStr).append(newLine);
            }

            body = builder.toString();

            if (!TextUtils.isEmpty(body)) {
                // Text before the first '<' is dropped so that parsing starts at the markup. A body
                // without any '<' is left as it is.
                if (body.charAt(0) != '<' && body.indexOf('<') >= 0) {
                    timber.log.Timber.d("Trimming the start of the response body");
                    // The end index of length()-1 also drops the final character, which is the
                    // last character of the separator appended above.
                    body = body.substring(body.indexOf('<'), body.length() - 1);
                }
            }

            //clean body: empty paragraphs, soft hyphens, & sign
            body = body.replaceAll("<p><p><br>", "");
            // &shy; is removed before & is escaped. In the other order it would turn into
            // &amp;shy; and stay in the text.
            body = body.replaceAll("&shy;", "");
            // Every '&' is escaped, including one that already starts an entity, so "&amp;"
            // becomes "&amp;amp;".
            body = body.replaceAll("\\&", "&amp;");

        } catch (IOException ex) {
            // Any IOException comes from reading, before body is assigned, so null is returned and
            // the interceptor keeps the original response.
            timber.log.Timber.w(ex, "Failed to clean response body");
        }

        return body;
    }

    public static String replaceCleaningMarker(String mainText) {
        // Null or empty input is returned as is; otherwise every occurrence of cleaningMarker
        // becomes "-&-".
        if (!TextUtils.isEmpty(mainText) )
            return mainText.replaceAll(cleaningMarker, "-&-");
        else
            return mainText;
    }
}
