/*
 * Builds the OpenAPI request signature: makeSig sorts and joins the parameters, encodes the path
 * and the query with encodeUrl and MACs the result, turning key, encoding and algorithm failures
 * into OpensnsException code 1801.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OpenAPI V3 request signature: Base64 of the HMAC-SHA1 of
 * "METHOD&amp;encoded(path)&amp;encoded(sorted query string)", keyed with the secret.
 */
public class SnsSigCheck {
    public static final int MAKE_SIGNATURE_ERROR = 1801;
    private static final String HMAC_SHA1 = "HmacSHA1";

    public static String makeSig(String method, String url_path, HashMap<String, String> params, String secret) throws OpensnsException {
        try {
            StringBuilder query = new StringBuilder();
            // TreeMap sorts the keys, so {ts=1, appid=a} joins as appid=a&ts=1 whatever the
            // HashMap order; the pairs are joined unencoded.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (query.length() > 0)
                    query.append('&');
                query.append(entry.getKey()).append('=').append(entry.getValue());
            }
            // Encoding the whole query turns its = and & into %3D and %26, so only the two &
            // between the three parts stay literal.
            String source = method.toUpperCase() + "&" + encodeUrl(url_path) + "&" + encodeUrl(query.toString());
            Mac mac = Mac.getInstance(HMAC_SHA1);
            // An empty secret makes SecretKeySpec throw IllegalArgumentException, which the catch
            // below wraps.
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), HMAC_SHA1));
            return Base64.encodeToString(mac.doFinal(source.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException | IllegalArgumentException e) {
            throw new OpensnsException(MAKE_SIGNATURE_ERROR, "make signature failed: " + e, e);
        }
    }

    /** RFC 3986 percent-encoding: a space is %20, * is %2A and ~ stays. */
    private static String encodeUrl(String value) throws UnsupportedEncodingException {
        // URLEncoder gives form encoding, where a space is + and * is kept; the replaces convert
        // that.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
