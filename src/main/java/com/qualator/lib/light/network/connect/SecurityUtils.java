/*
 * Builds TLS sockets that trust the certificates in a BKS keystore kept in the app's files
 * directory. If that file is missing, or a handshake fails, loadNewKeyStore downloads a
 * replacement with OkHttp. initKeyStore can instead seed the file from a bundled asset.
 * getKeyStorePath gives the single file location all three share. A debug preference chooses which
 * endpoint to download from.
 */
package com.qualator.lib.light.network.connect;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.utils.LightUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SecurityUtils {

    private final static String KETSTORE_ADDRESS = "https://conf.service.example/conf/andriodcert";
    private final static String KETSTORE_ADDRESS_SANDBOX = "http://203.0.113.10:8080/conf/andriodcert";
    private static final String SEYSTORE_NAME = "ks.bks"; // 已存储的密钥文件名字
    private static final String LOCAL_KETSTORE_PATH = "suma.bks"; // assets中本地密钥文件路径
    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER"; // 密钥密码
    private static final String SSL_PROTOCOL = "TLS"; // 使用协议
    private static final String KEYSTORE_TYPE = "BKS"; // 密钥类型

    private static Logger logger = LightUtils.getDefaultLogger();

    /**
     * Returns an unconnected SSL socket, which the caller connects. Any failure, including a
     * missing or unreadable keystore, is logged and becomes TLSSocketException.
     */
    public static Socket getTlsScoket(Context context) throws LightException.TLSSocketException {
        FileInputStream is = null;
        SSLContext sslContext = null;
        try {
            String keyStorePath = getKeyStorePath(context);
            File keyStoreFile = new File(keyStorePath);
            // loadNewKeyStore creates the file before making its request, so a file is returned
            // even when the download failed.
            if (!keyStoreFile.exists()) {
                keyStoreFile = loadNewKeyStore(context);
            }
            is = new FileInputStream(keyStoreFile);

            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            keyStore.load(is, KEYSTORE_PASSWORD.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            sslContext = SSLContext.getInstance(SSL_PROTOCOL);
            // Null key managers mean no client certificate is presented. A null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory().createSocket();
        } catch (Exception e) {
            logger.e("build tls socket error", e);
            throw new LightException.TLSSocketException();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    private static String getKeyStorePath(Context context) {
        File pathFile = context.getFilesDir();
        // Falls back to the external app files directory when the internal one is unavailable.
        if (pathFile == null) {
            pathFile = context.getExternalFilesDir(null);
        }
        // Produces a path such as <filesDir>/ks.bks.
        String keyStorePath = pathFile.getAbsolutePath() + "/" + SEYSTORE_NAME;
        logger.d("key store path : " + keyStorePath);
        return keyStorePath;
    }

    /**
     * Does nothing when the file already exists, so it never overwrites a downloaded keystore. IO
     * errors are logged and swallowed.
     */
    public static void initKeyStore(Context context) {
        String keyStorePath = getKeyStorePath(context);
        File keyStoreFile = new File(keyStorePath);
        if (keyStoreFile.exists()) {
            logger.d("keyStore has exists,do not init");
        } else {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                keyStoreFile.createNewFile();
                in = context.getAssets().open(LOCAL_KETSTORE_PATH);
                out = new FileOutputStream(keyStoreFile);
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset
                // is written as chunks of 1024, 1024 and 452 bytes.
                while ((len = in.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
                logger.d("init key store success");
            } catch (IOException e) {
                logger.e("init key store error", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Static synchronized, so concurrent connection attempts never delete and rewrite the file at
     * the same time. Any existing keystore is removed before the request is made.
     */
    public static synchronized File loadNewKeyStore(Context context) {
        String keyStorePath = getKeyStorePath(context);
        File keyStoreFile = new File(keyStorePath);
        if (keyStoreFile.exists()) {
            keyStoreFile.delete();
        }
        logger.d("request new keySotre from server");
        FileOutputStream out = null;
        try {
            keyStoreFile.createNewFile();
            Request request = new Request.Builder().url(getServerUrl(context)).build();
            // Sets a read timeout of 5 seconds; the connect timeout is left at OkHttp's default.
            Response response = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build().newCall(request).execute();
            // The whole response body is read into memory and written as the keystore file.
            byte[] body = response.body().bytes();
            out = new FileOutputStream(keyStoreFile);
            out.write(body);
            logger.d("load and save new keySotre success");
        } catch (IOException e) {
            // An IOException is only logged, and the file created above is still returned.
            logger.e("load new store error", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return keyStoreFile;
    }

    public static String getServerUrl(Context context) {
        // When the "light_key_debug" preference is true, the sandbox endpoint is used; otherwise
        // the production one.
        boolean isDebug = LightUtils.getPreferenceEntry(context).getBoolean("light_key_debug", false);
        return isDebug ? KETSTORE_ADDRESS_SANDBOX : KETSTORE_ADDRESS;
    }
}
