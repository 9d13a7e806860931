/*
 * Shared transport for WeChat API calls. send builds the URL from a base that a system property
 * can override and sends it over one static HttpClient. It parses the JSON answer into the
 * caller's WXBaseResp subtype, whose errcode carries failures.
 */
package org.zj2.sdk.wx;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.SneakyThrows;

public abstract class WXBaseClient {
    public final static String BASE_URL_PROPERTY = "wx.api.base-url";

    private final static HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    private final static ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // a GET when body is null, else a POST of body as JSON; params are name, value pairs
    @SneakyThrows
    protected <T extends WXBaseResp> T send(Class<T> type, Object body, String path, String... params) {
        StringBuilder url = new StringBuilder(System.getProperty(BASE_URL_PROPERTY, "https://api.weixin.qq.com")).append(path);
        // A trailing name without a value is dropped: ("a", "1", "b") gives "?a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=');
            // Only values are URL-encoded, and a null value becomes empty.
            url.append(URLEncoder.encode(Objects.toString(params[i + 1], ""), StandardCharsets.UTF_8));
        }

        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString()));
        if (body != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)));
        }
        // The HTTP status is not checked, and any body is parsed as type. IO and interrupt
        // exceptions escape unchecked through @SneakyThrows.
        return MAPPER.readValue(HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body(), type);
    }
}
