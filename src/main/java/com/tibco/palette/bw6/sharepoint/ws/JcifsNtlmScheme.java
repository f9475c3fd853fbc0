/*
 * Keeps httpclient's NTLM challenge-response flow but has jcifs build the messages. JcifsEngine
 * encodes a Type 1 negotiate message, then turns the server's Type 2 challenge into the Type 3
 * response that carries the credentials, both in Base64 as the NTLM header carries them.
 */
package com.tibco.palette.bw6.sharepoint.ws;

import java.io.IOException;
import java.util.Base64;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;

/**
 * httpclient's NTLM scheme with its messages made by jcifs.
 */
public class JcifsNtlmScheme extends NTLMScheme {

	public JcifsNtlmScheme() {
		super(new JcifsEngine());
	}

	/**
	 * The server refused the NTLM credentials.
	 */
	public static class NtlmAuthFailedException extends Exception {
		public NtlmAuthFailedException(String message) {
			super(message);
		}
	}

	private static class JcifsEngine implements NTLMEngine {

		@Override
		public String generateType1Msg(String domain, String workstation) {
			Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
			return Base64.getEncoder().encodeToString(type1.toByteArray());
		}

		@Override
		public String generateType3Msg(String user, String password, String domain, String workstation,
				String challenge) throws NTLMEngineException {
			try {
				// A challenge that jcifs cannot parse raises IOException, which is passed on as
				// the NTLMEngineException httpclient expects.
				Type2Message type2 = new Type2Message(Base64.getDecoder().decode(challenge));
				Type3Message type3 = new Type3Message(type2, password, domain, user, workstation,
						Type3Message.getDefaultFlags(type2));
				return Base64.getEncoder().encodeToString(type3.toByteArray());
			} catch (IOException e) {
				throw new NTLMEngineException("Invalid NTLM challenge", e);
			}
		}
	}
}
