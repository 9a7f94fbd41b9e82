package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5Test {
	@Test
	public void digestsKnownMessages() {
		Md5 md5 = new Md5();
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.digest(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.digest("abc"));
		// 62 bytes: the length no longer fits the first block
		assertEquals("d174ab98d277d9f5a5611c2c9f419d9f",
				md5.digest("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
		assertEquals("57edf4a22be3c955ac49da2e2107b67a",
				md5.digest("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
	}
}
