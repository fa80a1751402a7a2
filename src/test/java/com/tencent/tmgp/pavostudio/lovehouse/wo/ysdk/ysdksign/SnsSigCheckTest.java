/*
 * Checks makeSig against a signature made independently with openssl: the keys go in unsorted, the
 * method is lowercase and the values hold a space, * and ~, so sorting, upper-casing and each
 * encodeUrl rule must be right for the two to match.
 */
package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SnsSigCheckTest {

    @Test
    public void signsSortedRfc3986EncodedSourceAndRefusesAnEmptyKey() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("ts", "1700000000");
        params.put("openid", "OPEN 1");
        params.put("pf", "desktop~m");
        params.put("appid", "15499*");
        // printf '%s' 'GET&%2Fv3%2Fr%2Fmpay%2Fget_balance_m&appid%3D15499%2A%26openid%3DOPEN%201%26pf%3Ddesktop~m%26ts%3D1700000000'
        //   | openssl dgst -sha1 -hmac 'key&' -binary | base64
        assertEquals("F8DHgrH7LM5ogEwttxIGh0wuMmo=", SnsSigCheck.makeSig("get", "/v3/r/mpay/get_balance_m", params, "key&"));
        // A zero-length key is refused by SecretKeySpec.
        assertThrows(OpensnsException.class, () -> SnsSigCheck.makeSig("GET", "/v3/r/mpay/get_balance_m", params, ""));
    }
}
