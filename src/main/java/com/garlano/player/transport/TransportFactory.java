/*
 * Maps a URL scheme name to a fresh transport object for that scheme.
 */
package com.garlano.player.transport;

public class TransportFactory {

	/**
	 * Lists the nine scheme names that getTransport recognises, read from each class's static
	 * getProtocolName when this class loads.
	 */
	public static String[] transportNames = {HTTP.getProtocolName(), HTTPS.getProtocolName(),
			File.getProtocolName(), RTSP.getProtocolName(), MMS.getProtocolName(), MMSH.getProtocolName(),
			MMST.getProtocolName(), RTMP.getProtocolName(), RTMPT.getProtocolName()};

	/**
	 * Compares the scheme without regard to case, so "HTTP" or "Http" both yield a new HTTP, while
	 * null or an unmatched scheme returns null. Each result comes from the no-argument
	 * constructor, so no URL is passed in.
	 */
	public static AbsTransport getTransport(String scheme){
		if (scheme == null){
			return null;
		} else if (HTTP.getProtocolName().equalsIgnoreCase(scheme)) {
			return new HTTP();
		} else if (HTTPS.getProtocolName().equalsIgnoreCase(scheme)) {
			return new HTTPS();
		} else if (File.getProtocolName().equalsIgnoreCase(scheme)) {
			return new File();
		} else if (RTSP.getProtocolName().equalsIgnoreCase(scheme)) {
			return new RTSP();
		} else if (MMS.getProtocolName().equalsIgnoreCase(scheme)) {
			return new MMS();
		} else if (MMSH.getProtocolName().equalsIgnoreCase(scheme)) {
			return new MMSH();
		} else if (MMST.getProtocolName().equalsIgnoreCase(scheme)) {
			return new MMST();
		} else if (RTMP.getProtocolName().equalsIgnoreCase(scheme)) {
			return new RTMP();
		} else if (RTMPT.getProtocolName().equalsIgnoreCase(scheme)) {
			return new RTMPT();
		}
		return null;
	}

}
