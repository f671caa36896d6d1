package jp.co.wellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AddressAdministrationTest {

	@Test
	void encodeBase64() throws Exception {
		// MIME base64 ends each line, the last one too, with CRLF
		assertEquals("dXNlcjpwYXNzd29yZA==\r\n", AddressAdministration.encodeBase64("user:password"));
	}
}
