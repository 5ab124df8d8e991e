package ClientServer;

import DortaRa.StateMachine;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Reply to a VSIP packet.
 * 
 * <p>
 * A response to a VSIP packet comes from the application that is binding the VS
 * port.
 */

public class Server extends Thread {
  private final int PORT = 7023;
  private int wait_timeout_ms = 3000;
  private StateMachine state_machine;
  private boolean die = false;
  private VTCPPacket packet_to_send;

  public Server(StateMachine state_machine, VTCPPacket packet_to_send) {
    this.state_machine = state_machine;
    this.packet_to_send = packet_to_send;
  }

  public Server(StateMachine state_machine, VTCPPacket packet_to_send, int wait_timeout_ms) {
    this(state_machine, packet_to_send);
    this.wait_timeout_ms = wait_timeout_ms;
  }

  /**
   * Takes effect only at the next loop check, after the current receive returns or times out.
   */
  public void stop_running() {
    die = true;
  }

  /**
   * Binds the listening socket before broadcasting the request, so early replies wait in the
   * socket. It receives until a timeout, an error or the state machine says stop.
   * stop_receiving_callback runs on every exit.
   */
  public void run() {
    // Datagrams longer than 63 bytes are cut to this size on receive.
    byte[] data = new byte[VTCPPacket.MAX_PACKET_LENGTH];
    DatagramSocket server_socket;
    try {
      server_socket = new DatagramSocket(PORT);
      // With no datagram for wait_timeout_ms (3000 by default), receive throws and the loop ends.
      server_socket.setSoTimeout(wait_timeout_ms);
    } catch (IOException IOExc) {
      System.err.println("Server.java:  run()  IOException while opening listening UDP socket (port=" + PORT + ")");
      System.err.flush();
      state_machine.stop_receiving_callback();
      return;
    }
    // Runs on this thread, so receiving starts only after the send and its one-second pause.
    new Client(packet_to_send).run();
    while (!die) {
      // First, clean previous data (paranoiac mode!)
      for (int i = 0; i < data.length; i++)
        data[i] = 0;
      try {
        // Socket is broadcasted to the local domain
        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"),
            PORT);
        server_socket.receive(packet);
        // dynamic size packet. Fill the VTCP packet with the received data
        VTCPPacket vtcp_packet = new VTCPPacket();
        // Only the received length is decoded, so 59 to 63 byte packets are judged by their real
        // size.
        if (vtcp_packet.decode(Arrays.copyOf(data, packet.getLength()))) {
          // A true return from the callback ends the listening.
          die = state_machine.packet_received_callback(vtcp_packet);
        }
      } catch (InterruptedIOException IOExc) {
        // A receive timeout is an InterruptedIOException, so silence ends the loop.
        die = true;
      } catch (IOException IOExc) {
        die = true;
      } catch (NullPointerException NullExc) {
        die = true;
      }
    }
    try {
      server_socket.close();
    } catch (NullPointerException NullExc) {
    }
    // Reset exit variable for reusing this thread. Paranoiac again.
    die = false;
    state_machine.stop_receiving_callback();
  }
}
