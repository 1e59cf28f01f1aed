package com.syrerio.twg.libs;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the SSL link: accepts every peer certificate (the link is
 * used for encryption; users are authenticated by the logon).
 */
public class TWGTrustManager implements X509TrustManager {

public void checkClientTrusted(X509Certificate[] chain, String authType) {
}

public void checkServerTrusted(X509Certificate[] chain, String authType) {
}

public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
}
}
