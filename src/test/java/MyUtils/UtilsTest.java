/*
 * Checks the static helpers in Utils and Sha1: the address rules the settings dialog applies,
 * two-byte port packing, IP text parsing, and SHA-1 against the JDK's MessageDigest.
 */
package MyUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class UtilsTest {

  /** The checks that the settings dialog runs before a set request, each rule once. */
  @Test
  void dialog_checks_refuse_bad_values_and_accept_good_ones() {
    assertTrue(Utils.check_IP_format("127.0.0.61"));
    assertFalse(Utils.check_IP_format("127.0.61"));
    assertFalse(Utils.check_IP_format("127.0.0.x"));
    assertFalse(Utils.check_IP_format("127.0.0.256"));
    assertFalse(Utils.check_IP_format("127.0.1.0"));

    assertTrue(Utils.check_mask_format("255.255.128.0"));
    assertFalse(Utils.check_mask_format("255.255.0"));
    // 128 is 10000000 in binary, while 100 is 01100100, whose ones are not contiguous.
    assertFalse(Utils.check_mask_format("255.255.100.0"));

    assertTrue(Utils.is_gateway_reachable("127.0.0.61", "255.255.255.0", "127.0.0.254"));
    assertFalse(Utils.is_gateway_reachable("127.0.0.61", "255.255.255.0", "127.0.1.254"));
    assertFalse(Utils.is_gateway_reachable("127.0.0.61", "255.255.255.0", "127.0.0.61"));
    assertFalse(Utils.is_gateway_reachable("127.0.0.61", "255.255.255", "127.0.0.254"));
    assertFalse(Utils.is_gateway_reachable("127.0.0.61", "255.255.255.x", "127.0.0.254"));

    // an unchanged IP is available without a ping
    assertTrue(Utils.is_new_ip_available("127.0.0.61", "127.0.0.61"));
  }

  @Test
  void ports_are_two_bytes_low_byte_first() {
    // 8554 is 0x216A, so the low byte 0x6A comes first.
    assertArrayEquals(new byte[] {0x6A, 0x21}, Utils.s2b((short) 8554));
    assertEquals(8554, Utils.b2s((byte) 0x6A, (byte) 0x21));
    // 0xC350 is 50000, above the short range, so b2s gives a negative short that unsign_short
    // turns back into 50000.
    short high_port = Utils.b2s((byte) 0x50, (byte) 0xC3);
    assertEquals(50000, Utils.unsign_short(high_port));
    assertArrayEquals(new byte[] {0x50, (byte) 0xC3}, Utils.s2b(high_port));
  }

  @Test
  void ip_text_to_bytes_takes_high_octets_and_zeroes_bad_ones() {
    // A non-numeric octet becomes 0 instead of failing.
    assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 0, 7}, Utils.ip_stob("192.168.x.7"));
    // Text with one octet fills only the first byte.
    assertArrayEquals(new byte[] {127, 0, 0, 0}, Utils.ip_stob("127"));
  }

  @Test
  void sha1_matches_message_digest_across_block_boundaries() throws Exception {
    StringBuilder text = new StringBuilder();
    // Lengths 0 to 130 cross the 55/56-byte padding edge and the 64- and 128-byte block
    // boundaries.
    for (int length = 0; length <= 130; length++) {
      byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes());
      // %040x pads to the full 40 hex digits, so digests with leading zero bytes still compare.
      assertEquals(String.format("%040x", new BigInteger(1, sha1)), Sha1.encode(text.toString()), "length " + length);
      // The character is appended after the check, so the first pass hashes the empty string.
      text.append((char) ('a' + length % 26));
    }
  }
}
