package ClientServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Send an IP packet with the given IP.
 * 
 * <p>
 * In case of VTCP, the packet is
 * broadcasted, so that the specific IP we are sending the packet to has not
 * picked up yet. Broadcasting with a given IP prevent the client to listen to
 * the answer if the Albatros currently has that IP. Look at Server class
 */

public class Client {
  private VTCPPacket packet;
  private final int PORT = 7024;
  private int attempts = 1;


  public Client(VTCPPacket packet) {
    this.packet = packet;
  }

  public Client(VTCPPacket packet, int attempts) {
    this(packet);
    this.attempts = attempts;
  }

  public void run() {
    for (int i = 0; i < attempts; i++) {
      try (DatagramSocket client_socket = new DatagramSocket()) {
        byte[] data = packet.code();
        // send broadcasted packet to local domain
        DatagramPacket crafted_packet = new DatagramPacket(data, data.length, InetAddress.getByName(System.getProperty("ipconf.broadcast", "255.255.255.255")),
            PORT);
        client_socket.send(crafted_packet);
        client_socket.close();
        // Spaces the attempts one second apart and keeps the calling thread busy for that second.
        Thread.sleep(1000);
      } catch (IOException IOExc) {
        IOExc.printStackTrace();
        System.err.println("Network unreacheable");
      } catch (InterruptedException IExc) {
        System.err.println("Client.java:  run()  Interrupted process ");
        System.err.flush();
      }
    }
  }
}
