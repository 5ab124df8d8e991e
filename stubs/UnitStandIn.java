/*
 * Stand-in for the network units, not a real unit: it plays the units of a list on loopback so
 * that IPConf can find and change them on a machine without that network.
 *
 * Start: java stubs/UnitStandIn.java stubs/units.txt
 * A line of the unit file: id mac ip mask gateway http_port rtsp_port version password
 *
 * It listens on 127.0.0.1:7024 and answers to the sender's address on port 7023. It reads and
 * writes the packet bytes itself (63 bytes, see ClientServer.VTCPPacket), with no class of the
 * program.
 */

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitStandIn {
  private static final int UNIT_PORT = 7024;
  private static final int PROGRAM_PORT = 7023;
  private static final int PACKET_LENGTH = 63;
  private static final byte REQUEST = 1, REPLY = 2, SET = 3, ERROR = 4, REPLY_SET = 6, CHALLENGE = 7;
  private static final byte AUTH_FAILED = 6;

  static class StandInUnit {
    String id;
    byte[] mac;
    byte[] ip;
    byte[] mask;
    byte[] gateway;
    int http_port;
    int rtsp_port;
    byte[] version;
    String password;
    // settings asked by a SET, taken once the challenge is answered
    byte[] wanted_ip, wanted_mask, wanted_gateway;
    byte[] challenge;

    String mac_string() {
      StringBuilder mac_str = new StringBuilder();
      for (byte b : mac)
        mac_str.append(mac_str.length() == 0 ? "" : ":").append(String.format("%02X", b));
      return mac_str.toString();
    }

    /** Takes the wanted settings and tells what the unit is now. */
    String take_wanted() {
      ip = wanted_ip;
      mask = wanted_mask;
      gateway = wanted_gateway;
      return "now " + ip_string(ip) + " mask " + ip_string(mask) + " gateway " + ip_string(gateway);
    }
  }

  private static byte[] parse_bytes(String text, String separator, int radix) {
    String[] parts = text.split(separator);
    byte[] bytes = new byte[parts.length];
    for (int i = 0; i < parts.length; i++)
      bytes[i] = (byte) Integer.parseInt(parts[i], radix);
    return bytes;
  }

  private static String ip_string(byte[] ip) {
    return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
  }

  private static List<StandInUnit> read_units(String file_name) throws Exception {
    List<StandInUnit> units = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(file_name))) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length < 9)
        continue;
      StandInUnit unit = new StandInUnit();
      unit.id = fields[0];
      unit.mac = parse_bytes(fields[1], ":", 16);
      unit.ip = parse_bytes(fields[2], "[.]", 10);
      unit.mask = parse_bytes(fields[3], "[.]", 10);
      unit.gateway = parse_bytes(fields[4], "[.]", 10);
      unit.http_port = Integer.parseInt(fields[5]);
      unit.rtsp_port = Integer.parseInt(fields[6]);
      unit.version = parse_bytes(fields[7], "[.]", 10);
      unit.password = fields[8];
      units.add(unit);
    }
    return units;
  }

  /**
   * A unit's settings in the layout of opcodes 1 to 6: ports low byte first, id NUL-padded.
   */
  private static byte[] settings_packet(byte opcode, StandInUnit unit, byte error_code) {
    byte[] data = new byte[PACKET_LENGTH];
    data[0] = opcode;
    data[5] = (byte) unit.http_port;
    data[6] = (byte) (unit.http_port >> 8);
    System.arraycopy(unit.mac, 0, data, 7, 6);
    System.arraycopy(unit.ip, 0, data, 13, 4);
    System.arraycopy(unit.gateway, 0, data, 17, 4);
    System.arraycopy(unit.mask, 0, data, 21, 4);
    byte[] id = unit.id.getBytes();
    System.arraycopy(id, 0, data, 33, Math.min(id.length, 25));
    data[58] = error_code;
    data[59] = (byte) unit.rtsp_port;
    data[60] = (byte) (unit.rtsp_port >> 8);
    System.arraycopy(unit.version, 0, data, 61, 2);
    return data;
  }

  /**
   * Lowercase hex SHA-1 of the challenge bytes written as signed decimals, then the password.
   */
  private static String expected_digest(byte[] challenge, String password) throws Exception {
    StringBuilder text = new StringBuilder();
    for (byte b : challenge)
      text.append(b);
    text.append(password);
    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes());
    return String.format("%040x", new BigInteger(1, sha1));
  }

  private static StandInUnit find_unit(List<StandInUnit> units, byte[] data, int mac_index) {
    byte[] mac = Arrays.copyOfRange(data, mac_index, mac_index + 6);
    for (StandInUnit unit : units)
      if (Arrays.equals(unit.mac, mac))
        return unit;
    return null;
  }

  /**
   * Handles one packet and returns the packets to send back, with one line telling what was done.
   */
  private static List<byte[]> handle(List<StandInUnit> units, byte[] data, SecureRandom random) throws Exception {
    List<byte[]> answers = new ArrayList<>();
    StandInUnit unit;
    switch (data[0]) {
      case REQUEST:
        for (StandInUnit each : units)
          answers.add(settings_packet(REPLY, each, (byte) 0));
        System.out.println("REQUEST: " + answers.size() + " REPLY sent");
        break;
      case SET:
        unit = find_unit(units, data, 7);
        if (null == unit) {
          System.out.println("SET for an unknown MAC: nothing sent");
          break;
        }
        unit.wanted_ip = Arrays.copyOfRange(data, 13, 17);
        unit.wanted_gateway = Arrays.copyOfRange(data, 17, 21);
        unit.wanted_mask = Arrays.copyOfRange(data, 21, 25);
        if (unit.version[0] < 2) {
          System.out.println("SET for " + unit.mac_string() + " (version 1): " + unit.take_wanted() + ", nothing sent");
        } else {
          unit.challenge = new byte[10];
          random.nextBytes(unit.challenge);
          byte[] answer = new byte[PACKET_LENGTH];
          answer[0] = CHALLENGE;
          System.arraycopy(unit.mac, 0, answer, 1, 6);
          System.arraycopy(unit.challenge, 0, answer, 7, 10);
          answers.add(answer);
          System.out.println("SET for " + unit.mac_string() + ": CHALLENGE sent");
        }
        break;
      case CHALLENGE:
        unit = find_unit(units, data, 1);
        if (null == unit || null == unit.challenge) {
          System.out.println("CHALLENGE reply with no pending challenge: nothing sent");
          break;
        }
        String digest = new String(data, 17, 40);
        if (digest.equals(expected_digest(unit.challenge, unit.password))) {
          String settings = unit.take_wanted();
          answers.add(settings_packet(REPLY_SET, unit, (byte) 0));
          System.out.println("CHALLENGE reply for " + unit.mac_string() + ": digest matches, " + settings
              + ", REPLY_SET sent");
        } else {
          answers.add(settings_packet(ERROR, unit, AUTH_FAILED));
          System.out.println("CHALLENGE reply for " + unit.mac_string() + ": wrong digest, ERROR 6 sent");
        }
        unit.challenge = null;
        break;
      default:
        System.out.println("opcode " + data[0] + ": ignored");
        break;
    }
    return answers;
  }

  public static void main(String[] args) throws Exception {
    List<StandInUnit> units = read_units(args[0]);
    SecureRandom random = new SecureRandom();
    try (DatagramSocket socket = new DatagramSocket(UNIT_PORT, InetAddress.getByName("127.0.0.1"))) {
      System.out.println("listening on 127.0.0.1:" + UNIT_PORT + " with " + units.size() + " units");
      while (true) {
        DatagramPacket packet = new DatagramPacket(new byte[PACKET_LENGTH], PACKET_LENGTH);
        socket.receive(packet);
        for (byte[] answer : handle(units, packet.getData(), random))
          socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), PROGRAM_PORT));
      }
    }
  }
}
