/*
 * Stand-in for ksoap2-android's HttpTransportSE: a SOAP 1.1 call over HTTP. call() POSTs the
 * envelope with the SOAPAction header and reads the text of the METHODResult element into the
 * envelope. A refused connection, a timeout or an HTTP error status throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.NodeList;

/**
 * Keeps only the text of the first element named after the request plus Result, in the request's
 * namespace, as a SoapPrimitive, where ksoap2 parses the whole response envelope into objects.
 */
public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			String resultName = envelope.bodyOut.name + "Result";
			try (InputStream in = connection.getInputStream()) {
				NodeList results = factory.newDocumentBuilder().parse(in)
						.getElementsByTagNameNS(envelope.bodyOut.namespace, resultName);
				if (results.getLength() == 0) {
					throw new IOException("no " + resultName + " in the response");
				}
				envelope.bodyIn = new SoapPrimitive(results.item(0).getTextContent());
			}
		} finally {
			connection.disconnect();
		}
	}
}
