package com.zendanor.Cocoon.iradio.service;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.other.http.HttpController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * UrlConnectionService retrieves the response from the url
 */
public class UrlConnectionService {
    private InputStream responce;
    /**
     * Static and shared by all requests, so connectAbort affects whichever read is running.
     */
    private static volatile boolean isAbort;
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Returns input stream
     * @return InputStream
     */
    public InputStream getResponce() {
        return responce;
    }
    /**
     * Aborts reading of the current response
     */
    public static void connectAbort() {
    	isAbort = true;
    }
    /**
     * Gets string response from url
     * @param url: url to connect
     * @param address: proxy address
     * @param port: proxy port
     * @return response as String, empty if reading was aborted
     * @throws IOException
     */
    public static String getStringResponse(String url, String address, int port) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL newUrl = new URL(url);
            // A null or empty address connects directly. Otherwise the request goes through an
            // HTTP proxy at address:port, and getByName may do a DNS lookup.
            if (address == null || address.isEmpty()) {
                connection = (HttpURLConnection)newUrl.openConnection();
            } else {
                InetSocketAddress sa = new InetSocketAddress(InetAddress.getByName(address), port);
                connection = (HttpURLConnection) newUrl.openConnection(new Proxy(Proxy.Type.HTTP, sa));
            }
            connection.setRequestMethod(HttpController.Method.GET.name());
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            connection.connect();

            // For an error status, getInputStream throws IOException, which callers treat as a
            // reason to try their backup URL.
            return convertStreamToString(connection.getInputStream());

        } finally {
            // Disconnects on success and on exception alike.
            if (connection != null)
                connection.disconnect();
        }
    }
    /**
     * Converts InputStream to String
     * @param stream: inputStream to convert
     * @return String
     * @throws IOException
     */
    public static String convertStreamToString(InputStream stream) throws IOException {
    	// The flag is cleared when reading starts, so an abort requested earlier has no effect on
    	// this read.
    	isAbort = false;
    	
        if (stream != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                // Decodes with the platform default charset.
                Reader reader = new BufferedReader(new InputStreamReader(stream));

                int n;
                while ((n = reader.read(buffer)) != -1) {
                	// Checked only after each chunk of up to 1024 chars arrives, so a blocked read
                	// still waits for the read timeout.
                	if (isAbort)
                		break;
                    writer.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            // An aborted read returns an empty string instead of the partial text, and the flag is
            // reset for the next request.
            if (isAbort) {
            	LogUtil.d("Aborted");
            	isAbort = false;
            	return "";
            			
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}
