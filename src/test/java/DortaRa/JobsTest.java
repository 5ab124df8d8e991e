/*
 * Runs the whole program against UnitStandIn over loopback. start() launches UnitStandIn as a
 * child java process with a three-unit file. It then builds a View, whose constructor searches,
 * and takes its private StateMachine by reflection. Each step acts through a button click or
 * do_set_request, then blocks in wait_outcome, which polls the outcome the View overrides record
 * and waits until port 7023 is free again. Later tests assert on IPs set by earlier ones.
 */
package DortaRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ListSort.SortAlbatrosServers;
import MyUtils.Utils;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's jobs against the unit stand-in (stubs/UnitStandIn.java) on 127.0.0.1, through
 * MainWindow and its StateMachine as IPConf joins them. The tests run in order: each change
 * builds on the IPs the earlier ones left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
  /**
   * The sort assertions rely on these values: by MAC, B (0A) comes before C (0B), which comes
   * before A (0C).
   */
  private static final String MAC_A = "00:0D:8B:00:00:0C", MAC_B = "00:0D:8B:00:00:0A", MAC_C = "00:0D:8B:00:00:0B";
  private static Process stand_in;
  private static View view;
  private static StateMachine state_machine;

  /** The main window, with the end of each search or change recorded. */
  static class View extends MainWindow {
    /**
     * Written by the overrides and polled by the test thread in wait_outcome, so volatile makes
     * each poll see the latest write.
     */
    volatile String outcome;

    View() {
      super(null);
    }

    public void searchDone(DefaultListModel enum_models) {
      super.searchDone(enum_models);
      // Recorded after super.searchDone, so a test that sees the outcome also sees the updated
      // list.
      outcome = "found " + enum_models.getSize();
    }

    public void show_error_dialog(byte error_code) {
      outcome = "error " + error_code;
      super.show_error_dialog(error_code);
    }

    public void show_update_success() {
      outcome = "updated";
      super.show_update_success();
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // Each line holds id, MAC, IP, mask, gateway, HTTP and RTSP ports, version and password, and
    // unit C has RTSP port 0 and version 1.4.
    Path units = Files.createTempFile("units", ".txt");
    Files.write(units, List.of(
        "21060140400007 " + MAC_A + " 127.0.0.31 255.0.0.0 127.0.0.254 80 554 2.1 alpha123",
        "20120140500003 " + MAC_B + " 127.0.0.52 255.0.0.0 127.0.0.254 8080 8554 2.0 bravo456",
        "19010130200009 " + MAC_C + " 127.0.0.43 255.0.0.0 127.0.0.254 80 0 1.4 -"));
    String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    // Runs the single source file with this JDK's launcher and merges stderr into stdout, and the
    // relative path needs the project root as working directory.
    stand_in = new ProcessBuilder(java, "stubs/UnitStandIn.java", units.toString()).redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(stand_in.getInputStream()));
    // Blocks until UnitStandIn prints its first line, which it does after binding port 7024, so
    // the View's search cannot go out before it listens.
    System.out.println(out.readLine()); // listening
    // Keeps draining the child's output so it never blocks on a full pipe, and as a daemon it does
    // not hold the JVM open.
    Thread copy = new Thread(() -> out.lines().forEach(System.out::println));
    copy.setDaemon(true);
    copy.start();

    view = new View(); // searches before it returns
    Field field = MainWindow.class.getDeclaredField("state_machine");
    field.setAccessible(true);
    state_machine = (StateMachine) field.get(view);
  }

  @AfterAll
  static void stop() {
    stand_in.destroy();
  }

  private static String wait_outcome() throws InterruptedException {
    // Waits up to 200 polls of 100 ms, about 20 s, then goes on with whatever outcome is set.
    for (int i = 0; i < 200 && null == view.outcome; i++)
      Thread.sleep(100);
    // the view hears the outcome before the last Server has closed port 7023: wait for it
    for (boolean closed = false; !closed; Thread.sleep(20)) {
      // Binding 7023 succeeds only once the program has released it, and this loop has no time
      // limit.
      try (DatagramSocket probe = new DatagramSocket(7023)) {
        closed = true;
      } catch (SocketException e) {
      }
    }
    return view.outcome;
  }

  private static void click(String text) {
    // Only the window's direct children are searched, matched on exact button text.
    for (Component component : view.getComponents())
      if (component instanceof JButton && text.equals(((JButton) component).getText()))
        ((JButton) component).doClick();
  }

  private static List<String> macs_in_list_order() {
    List<String> macs = new ArrayList<>();
    DefaultListModel list = state_machine.get_units_list();
    for (int i = 0; i < list.getSize(); i++)
      macs.add(((Unit) list.get(i)).get_mac_address());
    return macs;
  }

  private static int index_of(String mac) {
    // Gives -1 when no listed unit has that MAC.
    return macs_in_list_order().indexOf(mac);
  }

  /** A fresh search through the Search button, then the unit with that MAC as the stand-in told it. */
  private static Unit search(String mac) throws InterruptedException {
    view.outcome = null;
    click("Search");
    assertEquals("found 3", wait_outcome());
    // The index is looked up after the search, since the new list may be in a different order.
    return state_machine.get_unit(index_of(mac));
  }

  private static String set(String mac, String ip, String password) throws InterruptedException {
    view.outcome = null;
    // With no password a single zero byte is sent, which test 4 uses for the version 1 unit.
    byte[] password_bytes = (null == password) ? new byte[1] : password.getBytes();
    state_machine.do_set_request(index_of(mac), Utils.ip_stob(ip), Utils.ip_stob("255.255.0.0"),
        Utils.ip_stob("127.0.0.1"), password_bytes);
    return wait_outcome();
  }

  private static void assert_settings(Unit unit, String ip, String mask, String gateway) {
    // Joins the three values into one string, so a failure shows all of them at once.
    assertEquals(ip + " " + mask + " " + gateway, unit.get_ip_address() + " " + unit.get_mask() + " " + unit.get_gateway());
  }

  @Test
  @Order(1)
  void search_lists_the_units_of_the_network() throws Exception {
    // The list is already filled because the View's constructor searched.
    assertEquals(3, state_machine.get_units_list().getSize());
    Unit unit = state_machine.get_unit(index_of(MAC_B));
    assertNotNull(unit);
    assertEquals("20120140500003", unit.get_serial_number());
    assert_settings(unit, "127.0.0.52", "255.0.0.0", "127.0.0.254");
    assertEquals(8080, unit.get_http_port());
    assertEquals(8554, unit.get_rtsp_port());
    assertArrayEquals(new byte[] {2, 0}, unit.get_server_version_array());
    // The serial 20120140500003 is shown as date.model.counter, 201201.4050.0003, and the next
    // line shows RTSP port 0 as "-".
    assertEquals("  201201.4050.0003   00:0D:8B:00:00:0A     127.0.0.52     " + "      8080 8554", unit.formatLabelStr());
    assertEquals("  190101.3020.0009   00:0D:8B:00:00:0B     127.0.0.43     " + "      80   -",
        state_machine.get_unit(index_of(MAC_C)).formatLabelStr());

    // a reply cut short after its MAC lists no unit
    view.outcome = null;
    click("Search");
    Thread.sleep(500);
    byte[] cut_short = {2, 127, 0, 0, 1, 0, 0, 0, 13, -117, 0, 0, 14};
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.send(new DatagramPacket(cut_short, cut_short.length, InetAddress.getLoopbackAddress(), 7023));
    }
    assertEquals("found 3", wait_outcome());
  }

  @Test
  @Order(2)
  void sort_buttons_order_the_list() {
    // The model codes are C 3020, A 4040 and B 4050, and by id C (1901…) precedes B (2012…), which
    // precedes A (2106…).
    click("id/model"); // from the default (id) to model
    assertEquals(List.of(MAC_C, MAC_A, MAC_B), macs_in_list_order());
    click("id/model"); // back to id
    assertEquals(List.of(MAC_C, MAC_B, MAC_A), macs_in_list_order());
    click("mac");
    assertEquals(List.of(MAC_B, MAC_C, MAC_A), macs_in_list_order());
    click("ip");
    // By IP, A is .31, C is .43 and B is .52, as no set has run yet.
    assertEquals(List.of(MAC_A, MAC_C, MAC_B), macs_in_list_order());
    // Sorting the current list with argument 9 yields a model equal to it and leaves the order
    // unchanged.
    assertEquals(state_machine.get_units_list(),
        new SortAlbatrosServers(state_machine.get_units_list()).getAlbatrosServersSortedList(9));
    assertEquals(List.of(MAC_A, MAC_C, MAC_B), macs_in_list_order());
  }

  @Test
  @Order(3)
  void version_2_unit_takes_new_settings_with_its_password() throws InterruptedException {
    // A is version 2.1, so this goes through SET, then CHALLENGE, then the digest, then REPLY_SET,
    // and the new search confirms the change outside the program's own list.
    assertEquals("updated", set(MAC_A, "127.0.0.61", "alpha123"));
    assert_settings(state_machine.get_unit(index_of(MAC_A)), "127.0.0.61", "255.255.0.0", "127.0.0.1");
    assert_settings(search(MAC_A), "127.0.0.61", "255.255.0.0", "127.0.0.1");
  }

  @Test
  @Order(4)
  void version_1_unit_takes_new_settings_without_reply() throws InterruptedException {
    // C is version 1.4, so UnitStandIn takes the settings at once and sends nothing, yet the
    // program still reports "updated".
    assertEquals("updated", set(MAC_C, "127.0.0.63", null));
    assert_settings(state_machine.get_unit(index_of(MAC_C)), "127.0.0.63", "255.255.0.0", "127.0.0.1");
    assert_settings(search(MAC_C), "127.0.0.63", "255.255.0.0", "127.0.0.1");
  }

  @Test
  @Order(5)
  void wrong_password_and_silence_are_reported_and_the_next_request_works() throws InterruptedException {
    // A wrong digest brings back ERROR with code 6, and B's list entry keeps its old settings.
    assertEquals("error 6", set(MAC_B, "127.0.0.62", "wrong"));
    assert_settings(state_machine.get_unit(index_of(MAC_B)), "127.0.0.52", "255.0.0.0", "127.0.0.254");
    // The same request with the right password then succeeds, so the failed exchange left nothing
    // pending.
    assertEquals("updated", set(MAC_B, "127.0.0.62", "bravo456"));

    // a version 2 unit that the stand-in does not know answers nothing
    state_machine.get_units_list().addElement(new Unit("21010140400001", new byte[] {0, 13, -117, 0, 0, 15},
        Utils.ip_stob("127.0.0.70"), Utils.ip_stob("255.0.0.0"), Utils.ip_stob("127.0.0.254"), 80, 554, new byte[] {2, 0}));
    // UnitStandIn has no unit with MAC 0F and answers nothing, which the program reports as error
    // 7, and the next set for A still works.
    assertEquals("error 7", set("00:0D:8B:00:00:0F", "127.0.0.71", "alpha123"));
    assertEquals("updated", set(MAC_A, "127.0.0.64", "alpha123"));
  }
}
