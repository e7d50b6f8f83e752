/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: holds the request going out and the
 * result coming back, and writes the request as a SOAP 1.1 envelope, its properties in the request's
 * namespace, as ASP.NET web services expect (dotNet).
 */
package org.ksoap2.serialization;

import java.util.Map;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public SoapObject bodyOut;
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
		for (Map.Entry<String, Object> property : bodyOut.properties.entrySet()) {
			xml.append('<').append(property.getKey()).append('>');
			xml.append(escape(String.valueOf(property.getValue())));
			xml.append("</").append(property.getKey()).append('>');
		}
		xml.append("</").append(bodyOut.name).append('>');
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
