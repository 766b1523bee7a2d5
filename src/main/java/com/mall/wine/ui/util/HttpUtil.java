/*
 * Performs the app's HTTP work: GET and POST of text over HttpURLConnection decoded as GBK; form,
 * GET and multipart image requests through one Apache HttpClient; bitmap downloads; and network
 * checks. Building an instance changes process-wide HTTPS defaults. It installs a TLS socket
 * factory whose trust manager defers to the platform's, and a hostname verifier that defers to the
 * platform's original one, so HttpsURLConnections created afterwards use them. The static isCmwap
 * flag, shared by all instances, sends the HttpURLConnection methods through a fixed proxy with a
 * longer connect timeout. Every instance request method is synchronized, so one instance runs its
 * requests one at a time, and caught failures become a null result.
 */
package com.mall.wine.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.mall.wine.ui.application.WineApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * One DefaultHttpClient per instance, used by doPostHttp, doGetHttp and uploadImage; because
     * those methods are synchronized, calls on one instance never overlap on it.
     */
    private HttpClient httpclient;

    // 系统原有的主机名校验器，在本类替换默认校验器之前取得
    private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Trust manager installed by the constructor: checkClientTrusted does nothing, while server
     * chains are printed and then judged by the platform's default X509 trust manager, so a chain
     * it rejects fails the handshake with CertificateException.
     */
    private X509TrustManager xtm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // chain[0] is the server's own certificate, printed before the platform check runs.
            System.out.println("cert: " + chain[0].toString() + ", authType: "
                    + authType);
            // The platform trust manager is looked up again on every check; a lookup failure
            // surfaces here as CertificateException and also fails the handshake.
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Delegates to systemHostnameVerifier, which was captured when the class loaded and before any
     * constructor replaced the default, so this verifier never ends up calling itself.
     */
    private HostnameVerifier hnv = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return systemHostnameVerifier.verify(s, sslSession);
        }
    };

    /**
     * Affects JVM-wide HttpsURLConnection defaults, so creating any instance changes every HTTPS
     * connection opened later in the process, not only those made by this class.
     */
    public HttpUtil() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            X509TrustManager[] xtmArray = new X509TrustManager[]{xtm};
            sslContext.init(null, xtmArray, new SecureRandom());
        } catch (GeneralSecurityException e) {

        }
        // When getInstance fails, sslContext stays null and the default socket factory is left
        // unchanged; the hostname verifier below is installed either way.
        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(hnv);
        httpclient = new DefaultHttpClient();
    }

    // 取得系统默认的证书校验器
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            // Passing a null KeyStore to init makes the factory use the platform's default trusted
            // certificates; the first X509TrustManager it offers is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapped as CertificateException so checkServerTrusted can rethrow it within its
            // declared signature.
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    /**
     * Built on first use by getProxy, then reused by every later proxied connection.
     */
    private static Proxy proxy;

    /**
     * When true, getHttpString and doPostHttpString connect through getProxy() with a 45 s connect
     * timeout instead of 30 s; an UnknownHostException in either resets it to false, so later
     * requests go direct.
     */
    public static boolean isCmwap = false;

    private static Proxy getProxy() {
        if (null == proxy) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
        }
        return proxy;
    }

    /**
     * Fetches urlString once with GET and returns the body decoded as GBK and passed through
     * replaceSpecialCharForXml, or null after a caught I/O failure; the finally block closes the
     * stream, disconnects and closes the buffer whatever happened.
     */
    public synchronized String getHttpString(String urlString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            LogUtil.LogD(HttpUtil.class, urlString);
            URL url = new URL(urlString);
            if (isCmwap) {
                conn = (HttpURLConnection) url.openConnection(getProxy());
                conn.setConnectTimeout(1000*45);
            } else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(1000*30);
            }
            // The read timeout is 30 s in both branches; with isCmwap set, connecting may take up
            // to 45000 ms and each read up to 30000 ms.
            conn.setReadTimeout(1000*30);

            is = conn.getInputStream();

            baos = new ByteArrayOutputStream();

            // getContentLength is -1 when the server sends no length, for example on a chunked
            // response; then the body is read byte by byte until end of stream, otherwise exactly
            // that many bytes are read.
            int dataLength = conn.getContentLength();

            byte[] buf;

            if (dataLength == -1) {
                while (true) {
                    int ch = is.read();
                    if (-1 == ch) {
                        buf = baos.toByteArray();
                        baos.close();
                        break;
                    }

                    baos.write(ch);

                }
            } else {

                buf = new byte[dataLength];
                DataInputStream dis = new DataInputStream(is);
                // readFully throws EOFException if the stream ends before dataLength bytes arrive;
                // that is an IOException, so the method returns null.
                dis.readFully(buf);
                dis.close();

            }

            // Always decoded as GBK, whatever charset the server declares.
            String response = new String(buf, "GBK");

            response = replaceSpecialCharForXml(response);
            LogUtil.LogD(HttpUtil.class, response);
            return response;

        } catch (UnknownHostException e) {
            // A host that cannot be resolved turns proxy mode off for every later call, on all
            // instances.
            isCmwap = false;
            e.printStackTrace();
        } catch (MalformedURLException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {

                if (is != null) {
                    is.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }

                if (baos != null) {
                    baos.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after one of the exceptions above was caught.
        return null;
    }
    /**
     * Returns null when there is no network; otherwise it calls getHttpString up to 3 times and
     * stops at the first non-empty body, and after 3 failures returns the last result. Calling the
     * synchronized getHttpString does not block, because Java locks are reentrant for the thread
     * that holds them.
     */
    public synchronized String doGetHttpString(final String urlString) {
        if (isNetworkAvailable(WineApplication.getApplicationInstance())) {
            String result = "";
            for (int i=0;i<3;i++) {
                result = getHttpString(urlString);
                if (!TextUtils.isEmpty(result)) return result;
            }
            return result;
        } else {
            LogUtil.LogD(HttpUtil.class, "网络未联通，请检查网络");
            return null;
        }

    }

    /**
     * Sends postData as GBK bytes in a POST body and, only for status 200, returns the response
     * lines joined together; other statuses and caught failures give null, as does having no
     * network.
     */
    public synchronized String doPostHttpString(String urlString, String postData) {
        if (!isNetworkAvailable(WineApplication.getApplicationInstance())) {
            LogUtil.LogD(HttpUtil.class, "网络未联通，请检查网络");
            return null;
        }

        HttpURLConnection conn = null;
        BufferedReader br = null;
        OutputStream os = null;
        try {
            LogUtil.LogD(HttpUtil.class, urlString);
            URL url = new URL(urlString);

            conn = (HttpURLConnection) url.openConnection();
            if (isCmwap) {
                conn = (HttpURLConnection) url.openConnection(getProxy());
                conn.setConnectTimeout(1000*45);
            } else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(1000*30);
            }
            conn.setReadTimeout(1000*30);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // Content-length takes the byte count, not postData.length(), because GBK encodes a
            // Chinese character in two bytes: two such characters give 4.
            byte[] data = postData.getBytes("GBK");

            conn.setRequestProperty("Content-length", "" + data.length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "GBK");
            os = conn.getOutputStream();
            os.write(data);
            os.close();


            int returnCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == returnCode) {

                StringBuffer sb0 = new StringBuffer();
                String line = null;
                br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "GBK"));
                // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                while ((line = br.readLine()) != null) {
                    sb0.append(line);
                }

                br.close();

                return sb0.toString();

            }

        } catch (UnknownHostException e) {
            isCmwap = false;
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭连接。
            try {
                if (os != null) {
                    os.close();
                }

                if (br != null) {
                    br.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posts pairs as a UTF-8 form body through the shared httpclient and hands back the raw
     * response, which showResponseResult can turn into a string. Any exception, such as an invalid
     * URL, is printed and gives null, and no network check is made first.
     */
    public synchronized HttpResponse doPostHttp(String urlString, List<NameValuePair> pairs) {
        HttpResponse httpResponse = null;
        try {
            HttpPost httppost = new HttpPost(urlString);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            httpResponse = httpclient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * GET through the shared httpclient; any exception is printed and gives null.
     */
    public synchronized HttpResponse doGetHttp(String urlString) {
        HttpResponse httpResponse = null;
        try {
            HttpGet request = new HttpGet(urlString);
            httpResponse = httpclient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Sends file as a multipart POST with the file in part "image" and key as text part "key"; a
     * missing file is only logged and, like a caught I/O failure, gives null.
     */
    public synchronized HttpResponse uploadImage(String urlString, String key, File file) {
        HttpResponse response = null;

        if (!file.exists()) {
            Log.d("mallapp", "file not exists");
        } else {
            try {
                HttpPost httppost = new HttpPost(urlString);
                FileBody bin = new FileBody(file);
                StringBody keys = new StringBody(key);

                MultipartEntity entity = new MultipartEntity();
                entity.addPart("image", bin);
                entity.addPart("key", keys);
                httppost.setEntity(entity);

                response = httpclient.execute(httppost);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * The body is returned only for status 200, otherwise null, also for the null response of a
     * failed request.
     */
    public synchronized String showResponseResult(HttpResponse response) {
        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            try {
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                // An exception while reading the body is printed and also gives null.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * When the connectivity service exists, the result is true only for an available active Wi-Fi
     * or mobile network, and false for any other type. Without that service it asks WifiManager
     * instead and returns true only when Wi-Fi is on and has an address.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean isRun = false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();


            // An address of 0 means none has been assigned; a null info is treated the same way.
            int ipAddress = 0;
            if (null == info) {
                ipAddress = 0;
            } else {
                ipAddress = info.getIpAddress();
            }
            if (wifiManager.isWifiEnabled() && (ipAddress != 0)) {// 检测wifi是否打开
                isRun = true;
            } else {
                isRun = false;
            }
        } else {
            NetworkInfo ni = connManager.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable()) {
                int networkType = ni.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {// 检测wifi网络
                    isRun = true;
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {// 检测移动网络
                    isRun = true;
                }
            }
        }
        return isRun;
    }

    /**
     * '•'换成'·'，<br/>换成换行，并转义'&'
     */
    public static String replaceSpecialCharForXml(String xml) {
        // replaceAll takes a regex, but '•' has no special meaning in one, so this acts as a plain
        // replacement.
        String destXml = xml.replaceAll("•", "·");
        destXml = destXml.replace("<br/>", "\n");
        // Only an '&' that starts no entity is escaped, so existing entities are not escaped twice.
        // For example, "a &amp; b &lt; c & d" becomes "a &amp; b &lt; c &amp; d".
        destXml = destXml.replaceAll("&(?!#?\\w+;)", "&amp;");
        return destXml;
    }

    /**
     * Reads the whole response into memory with readStream and decodes it. Returns null when the
     * bytes cannot be decoded, since decodeByteArray then gives null, and also on any exception.
     */
    public static Bitmap getRemoteImage(final URL imgURL) {
        Bitmap bm;
        InputStream is = null;

        try {

            final URLConnection conn = imgURL.openConnection();
            conn.connect();

            is = conn.getInputStream();

            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            byte[] data_bitmap = readStream(is);

            if (data_bitmap != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // A 3 MB scratch buffer for decoding (1024*1024*3 = 3145728 bytes), allocated anew
                // on each call.
                opts.inTempStorage = new byte[1024 * 1024 * 3];

                bm = BitmapFactory.decodeByteArray(data_bitmap, 0, data_bitmap.length, opts);

            } else {
                bm = null;
            }

            is.close();

            return bm;

        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
            // A read that fails midway leaves the stream open; closing it also releases the
            // connection.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until end of stream, then closes
     * both streams; an empty stream gives an empty array, never null, and callers cannot read
     * inStream afterwards.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
            outSteam.flush();
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Looks at network type 0 (ConnectivityManager.TYPE_MOBILE). Returns true only when its extra
     * info is exactly "cmwap"; false when the device has no such network.
     */
    public static boolean isCMWAP() {
        ConnectivityManager connectivityManager = (ConnectivityManager) WineApplication.getApplicationInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(0);
        String netType = activeNetInfo == null ? null : activeNetInfo.getExtraInfo();
        // equals is case-sensitive, so an extra info of "CMWAP" gives false.
        if (netType != null && netType != "" && netType.equals("cmwap")) {
            return true;
        }
        return false;
    }
}
