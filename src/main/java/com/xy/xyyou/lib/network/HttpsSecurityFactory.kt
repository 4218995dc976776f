/*
 * Builds TLS pieces that trust only chosen certificates and hosts. createSSLSocketFactory loads
 * certificates from raw resources into an in-memory keystore and derives a TLS socket factory from
 * it. createHostnameVerifier accepts only hostnames found in a fixed list.
 */
package com.xy.xyyou.lib.network

import android.content.Context

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

import kotlin.jvm.JvmStatic

/**
 * Https Security Factory
 */
class HttpsSecurityFactory {

    companion object {
        /**
         * 返回一个自定义证书的SSL套接字工厂
         */
        @JvmStatic
        fun createSSLSocketFactory(context: Context, certificates: IntArray): SSLSocketFactory? {
            // Stays null if any step throws, so callers must handle a null factory.
            var socketFactory: SSLSocketFactory? = null

            try {
                val certificateFactory = CertificateFactory.getInstance("X.509")
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with a null stream creates an empty keystore, which must be done before
                // any entries are added.
                keyStore.load(null, null)
                certificates.forEachIndexed { index, certificate ->
                    val certificateInputStream = context.getResources().openRawResource(certificate)
                    // Each certificate's array index becomes its alias, such as "0" and "1", so
                    // aliases never collide.
                    keyStore.setCertificateEntry(index.toString(), certificateFactory.generateCertificate(certificateInputStream))
                    certificateInputStream?.close()
                }
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(keyStore)
                val sslContext = SSLContext.getInstance("TLS")
                // With no key managers, this context presents no client certificate and only
                // checks servers against the loaded certificates.
                sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
                socketFactory = sslContext.socketFactory
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return socketFactory
        }

        /**
         * 返回一个只接受指定主机名的HostnameVerifier
         */
        @JvmStatic
        fun createHostnameVerifier(hosts: List<String>): HostnameVerifier = HostnameVerifier { hostname, sslSession ->
            var verify = false
            // Matching is exact apart from case, and the session is ignored; an empty list rejects
            // every host.
            hosts.forEach {
                if (it.equals(hostname, ignoreCase = true)) {
                    verify = true
                }
            }
            verify
        }
    }
}
