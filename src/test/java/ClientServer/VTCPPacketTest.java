/*
 * Checks the 63-byte packets that VTCPPacket writes with code() and reads with decode(). It covers
 * three layouts: a search request, a set request and a challenge answer. Each coding test decodes
 * its own bytes through a fresh VTCPPacket, so the offsets on both sides are checked against each
 * other. The last test fixes which input lengths decode accepts.
 */
package ClientServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VTCPPacketTest {
  /**
   * Signed -117 is 0x8B, so this is 00:0D:8B:00:00:0C.
   */
  private static final byte[] MAC = {0, 13, -117, 0, 0, 12};

  @Test
  void request_is_63_bytes_with_loopback_client_ip() {
    byte[] data = new VTCPPacket((byte) 1).code();
    assertEquals(63, data.length);
    assertEquals(1, data[0]);
    assertArrayEquals(new byte[] {127, 0, 0, 1}, Arrays.copyOfRange(data, 1, 5));
  }

  @Test
  void set_request_codes_each_field_in_place_and_decodes_back() {
    byte[] id = "21060140400007".getBytes();
    VTCPPacket packet = new VTCPPacket((byte) 3, MAC, new byte[] {127, 0, 0, 61}, new byte[] {-1, -1, 0, 0},
        new byte[] {127, 0, 0, 1}, id, 8080, 50000, new byte[] {2, 1});
    byte[] data = packet.code();
    assertEquals(63, data.length);
    assertEquals(3, data[0]);
    // The HTTP port 8080 is 0x1F90, stored low byte first at bytes 5 and 6.
    assertArrayEquals(new byte[] {(byte) 0x90, 0x1F}, Arrays.copyOfRange(data, 5, 7));
    assertArrayEquals(MAC, Arrays.copyOfRange(data, 7, 13));
    assertArrayEquals(new byte[] {127, 0, 0, 61}, Arrays.copyOfRange(data, 13, 17));
    assertArrayEquals(new byte[] {127, 0, 0, 1}, Arrays.copyOfRange(data, 17, 21));
    // The gateway sits at 17 to 20 and the mask at 21 to 24, the reverse of their order in the
    // constructor.
    assertArrayEquals(new byte[] {-1, -1, 0, 0}, Arrays.copyOfRange(data, 21, 25));
    // The 14-byte id starts at 33, and bytes 25 to 32 are not checked.
    assertArrayEquals(id, Arrays.copyOfRange(data, 33, 47));
    // RTSP port 50000 is 0xC350, stored low byte first at 59 and 60, followed by the two version
    // bytes.
    assertArrayEquals(new byte[] {0x50, (byte) 0xC3, 2, 1}, Arrays.copyOfRange(data, 59, 63));

    VTCPPacket decoded = new VTCPPacket();
    assertTrue(decoded.decode(data));
    assertEquals(3, decoded.get_opcode());
    assertArrayEquals(MAC, decoded.get_mac_address());
    assertArrayEquals(new byte[] {127, 0, 0, 61}, decoded.get_server_ip_address());
    assertArrayEquals(new byte[] {-1, -1, 0, 0}, decoded.get_mask());
    assertArrayEquals(new byte[] {127, 0, 0, 1}, decoded.get_gateway());
    // The decoded serial may run past the 14 characters written, so only its first 14 are
    // compared.
    assertEquals("21060140400007", decoded.get_serial_number().substring(0, 14));
    // 50000 does not fit a signed short, so this shows the port reads back unsigned.
    assertEquals(8080, decoded.get_http_port());
    assertEquals(50000, decoded.get_rtsp_port());
    assertArrayEquals(new byte[] {2, 1}, decoded.get_server_version());
  }

  @Test
  void challenge_codes_mac_challenge_and_digest_and_decodes_back() {
    byte[] challenge = {1, -2, 3, -4, 5, -6, 7, -8, 9, -10};
    byte[] digest = "0123456789abcdef0123456789abcdef01234567".getBytes();
    // For opcode 7 the MAC moves to byte 1, then come a 10-byte challenge at 7 and a 40-character
    // digest at 17.
    byte[] data = new VTCPPacket((byte) 7, MAC, challenge, digest).code();
    assertEquals(63, data.length);
    assertEquals(7, data[0]);
    assertArrayEquals(MAC, Arrays.copyOfRange(data, 1, 7));
    assertArrayEquals(challenge, Arrays.copyOfRange(data, 7, 17));
    assertArrayEquals(digest, Arrays.copyOfRange(data, 17, 57));

    VTCPPacket decoded = new VTCPPacket();
    assertTrue(decoded.decode(data));
    assertArrayEquals(MAC, decoded.get_mac_address());
    assertArrayEquals(challenge, decoded.get_challenge());
  }

  @Test
  void decode_refuses_lengths_outside_59_to_63_and_reads_short_replies_without_version() {
    assertFalse(new VTCPPacket().decode(new byte[58]));
    assertFalse(new VTCPPacket().decode(new byte[64]));

    // 59 bytes end right after the error code at byte 58, with opcode 4.
    byte[] error_reply = new byte[59];
    error_reply[0] = 4;
    error_reply[58] = 6;
    VTCPPacket decoded = new VTCPPacket();
    assertTrue(decoded.decode(error_reply));
    assertEquals(6, decoded.get_error_code());
    // Fields past the end of a short reply read as zero.
    assertEquals(0, decoded.get_rtsp_port());
    assertArrayEquals(new byte[] {0, 0}, decoded.get_server_version());

    for (int length : new int[] {60, 62}) // cut inside the rtsp port or inside the version
      assertTrue(new VTCPPacket().decode(new byte[length]));
  }
}
