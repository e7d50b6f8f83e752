/*
 * Holds one list row's message text, count and address, all empty by default.
 */
package com.elsatro.bpmmsg;

class clsMessage {


	public String strMessage = "",strCount = "",strUrl="";

	
	clsMessage() {
	}

}
