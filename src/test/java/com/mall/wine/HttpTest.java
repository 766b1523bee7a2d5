/*
 * Checks the app's HTTP and text helpers against the shop server stub, which is reset before each
 * test. A version query, a form login and photo uploads must reach the stub, and nothing may be
 * sent without a network. Worked inputs pin the rules for building form pairs and query strings
 * and for cleaning text.
 */
package com.mall.wine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mall.wine.ui.util.HttpUtil;
import com.mall.wine.ui.util.MD5;
import com.mall.wine.ui.util.NetWorkUtil;
import com.mall.wine.ui.util.ParamsUtil;
import com.mall.wine.ui.util.StringUtil;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpTest extends AppTestCase {
    private final HttpUtil http = new HttpUtil();
    private final ParamsUtil params = new ParamsUtil();

    @Test
    public void getPostAndUploadReachTheServer() throws Exception {
        String url = params.getVersionReqUrl("index.php?act=deliver_index&op=app_version", new String[] { "version", "1.0" });
        String version = http.doGetHttpString(url);
        assertTrue(version, version.contains("\"has_update\":\"1\"") && version.contains("订单按商品"));

        String[] form = { "username", "zhangsan", "password", MD5.computeOnce("123456"), "client", "android" };
        String login = http.showResponseResult(http.doPostHttp(
                "http://www.wineshop.example/mobile/index.php?act=deliver_login", params.getPostParams(form)));
        // Pulls the session key out of the JSON reply; when the pattern does not match, replaceAll
        // returns the whole reply unchanged, and the isLoggedIn check then fails.
        String key = login.replaceAll(".*\"key\":\"(\\w+)\".*", "$1");
        assertTrue(server.isLoggedIn(key));

        String photo = "http://www.wineshop.example/mobile/index.php?act=deliver_profile&op=update_photo";
        String uploaded = http.showResponseResult(http.uploadImage(photo, key, new File("stubs/files/head.png")));
        assertTrue(uploaded, uploaded.contains("upload-zhangsan-1.jpg"));
        // An upload of a file that does not exist gives null rather than a response, and so does
        // reading a path the server does not serve.
        assertNull(http.uploadImage(photo, key, new File("stubs/files/missing.png")));
        assertNull(http.showResponseResult(http.doGetHttp("http://www.wineshop.example/files/missing.png")));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(HttpUtil.isNetworkAvailable(app) && NetWorkUtil.isNetworkConnected(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both the active network and the mobile network cleared, each connectivity check
        // below must report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // a device without mobile network (a Wi-Fi-only tablet) is no cmwap one
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(HttpUtil.isCMWAP());
        assertFalse(HttpUtil.isNetworkAvailable(app));
        assertFalse(NetWorkUtil.isNetworkConnected(app));
        assertNull(http.doGetHttpString("http://www.shop.example/mobile/index.php?act=deliver_index&op=app_version"));
    }

    @Test
    public void paramsDropBlanksAndOddKeysAndEncodeGbk() {
        // The array is read two by two. a=1 is kept, while b with a blank value, the pair with an
        // empty key, c with a null value and the trailing key with no value are all dropped, which
        // leaves [a=1, d=4].
        List<NameValuePair> pairs = params.getPostParams(new String[] { "a", "1", "b", " ", "", "2", "c", null, "d", "4", "odd" });
        assertEquals("[a=1, d=4]", pairs.toString());
        // The path is appended to the base server URL and each kept pair adds "&key=value", so the
        // query starts with "?&". The two-character name becomes four percent-encoded bytes, two
        // per character.
        assertEquals("http://www.shop.example/mobile/x?&name=%D5%C5%C8%FD&d=4",
                params.getVersionReqUrl("x?", new String[] { "name", "张三", "b", "", "d", "4", "odd" }));
        assertEquals("http://www.shop.example/mobile/x?", params.getVersionReqUrl("x?", new String[0]));
    }

    @Test
    public void textRules() {
        // isNull trims before testing, but isStringBufferNull only checks for an empty buffer, so
        // a buffer of spaces does not count as null.
        assertTrue(StringUtil.isNull(null) && StringUtil.isNull("  ") && !StringUtil.isNull(" a "));
        assertTrue(StringUtil.isStringBufferNull(new StringBuffer()) && !StringUtil.isStringBufferNull(new StringBuffer("  ")));
        // The bullet becomes a middle dot and the break tag a newline; a bare ampersand is
        // escaped, while an existing entity is left as it is.
        assertEquals("a·b\nc &amp; d &amp; e", HttpUtil.replaceSpecialCharForXml("a•b<br/>c &amp; d & e"));
    }
}
