/*
 * Checks Unit's derived text (serial number split, MAC, mask and gateway strings) and its equality
 * on a few fixed values.
 */
package DortaRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class UnitTest {
  private static Unit unit(String serial_number, byte[] mac, int http_port) {
    return new Unit(serial_number, mac, new byte[] {127, 0, 0, 31}, new byte[] {-1, 0, 0, 0},
        new byte[] {127, 0, 0, -2}, http_port, 554, new byte[] {2, 1});
  }

  @Test
  void serial_number_splits_into_date_model_and_counter() {
    Unit unit = unit("21060140400007", new byte[6], 80);
    // The 14 digits split 6, 4 and 4: 210601, 4040 and 0007.
    assertEquals("210601", unit.get_date());
    assertEquals("4040", unit.get_model_code());
    assertEquals("0007", unit.get_counter());

    // With seven digits the date is still taken and the other two parts come out empty.
    Unit short_serial = unit("2106014", new byte[6], 80);
    assertEquals("210601", short_serial.get_date());
    assertEquals("", short_serial.get_model_code());
    assertEquals("", short_serial.get_counter());
  }

  @Test
  void mac_and_ip_text_show_bytes_unsigned_and_two_hex_digits() {
    Unit unit = unit("21060140400007", new byte[] {0, 13, -117, 10, -1, 1}, 80);
    // -117 becomes 8B, -1 becomes FF, and 10 is zero-padded to 0A.
    assertEquals("00:0D:8B:0A:FF:01", unit.get_mac_address());
    assertEquals("255.0.0.0", unit.get_mask());
    assertEquals("127.0.0.254", unit.get_gateway());
  }

  @Test
  void search_counts_a_unit_once_by_serial_ports_mac_and_ip() {
    byte[] mac = {0, 13, -117, 0, 0, 12};
    assertEquals(unit("21060140400007", mac, 80), unit("21060140400007", mac, 80));
    // Units differing only in HTTP port are unequal.
    assertNotEquals(unit("21060140400007", mac, 80), unit("21060140400007", mac, 8080));
  }
}
