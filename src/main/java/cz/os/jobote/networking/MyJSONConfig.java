/*
 * Prepares an HttpURLConnection for the JSON-RPC 2.0 client by marking the request body as JSON
 * and setting timeouts.
 */
package cz.os.jobote.networking;

import com.thetransactioncompany.jsonrpc2.client.ConnectionConfigurator;

import java.net.HttpURLConnection;

public class MyJSONConfig implements ConnectionConfigurator
{
    @Override
    public void configure(HttpURLConnection httpURLConnection)
    {
        httpURLConnection.addRequestProperty("Content-Type", "application/json");
        //adjust timeouts
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(6000);
    }
}
