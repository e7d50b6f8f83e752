/*
 * Stand-in for ksoap2-android's SoapEnvelope (no registry here serves that library): only the
 * SOAP 1.1 version constant CallWebService uses and the envelope namespace.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapEnvelope(int version) {
	}
}
