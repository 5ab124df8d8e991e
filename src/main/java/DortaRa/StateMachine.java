package DortaRa;

import ClientServer.Server;
import ClientServer.VTCPPacket;

import java.util.Arrays;

import javax.swing.DefaultListModel;

/**
 * The states are those of ApplicationStates. Requests are accepted only in STATE_IDLE, and each
 * path ends back in STATE_IDLE.
 */
public class StateMachine {
    // class parameters
    private static int count = 0;
    private static final int UNSELECTED = -1;
    /**
     * Timeout in milliseconds for the Server waiting on the reply to a challenge, 10000 ms = 10 s.
     */
    private static final int SET_WAIT_TIMEOUT = 10000; // Ten seconds

    // Class attributes
    private MainWindow view; //class
    private int state = ApplicationStates.STATE_IDLE; // Object record the state of the application (selection, waiting for replies, set request...)
    private boolean challenge_reply_sent = false;
    private UnitSet unit_set;
    /**
     * Index into unit_set, or UNSELECTED (-1) when no change is in progress. get_unit returns null
     * for an index that is out of range.
     */
    private int unit_to_change_index; //This index allows to modify the IP, gateway and mask parameters of an Unit

    /**StateMachine()
     * This constructor instantiates a StateMachine Object allows to:
     * - create a list of Unit (see class UnitSet)
     * - to manage the information (IP, mask, gateway) returned by the servers
     */
    private StateMachine() {
        view = null;
        unit_set = new UnitSet();
        unit_to_change_index = UNSELECTED;
    }

    /**
     * is_packet_for_unit()
     * This private method is used in various method of the StateMachine class
     * @param server_packet VTCPPacket received  by the Client and sent by the server
     * @param unit          Unit which represents an Albatross server with its networking parameters: ip, mask, gateway,mac address...
     * @return true or false
     */
    private boolean is_packet_for_unit(VTCPPacket server_packet, Unit unit) {
        // Makes sure the unit still exists and that mac addresses are equals
        if (null != unit) {
            if (Arrays.equals(unit.get_mac_address_array(),server_packet.get_mac_address())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * retrieve_IPs()
     * This method is called by the StateMachineThread
     * To issue a request to obtain the servers' IP, mask and gateway
     * It clears the list of units, then sends a get config request (opcode 1) to all the servers.
    */
    private void retrieve_IPs() {
         unit_set.clear_list();
        // Prepare a get config request for all Albatross servers
        VTCPPacket get_IPs_request = new VTCPPacket(VTCPPacket.opcode_list.REQUEST);

        Server ref_server_thread = new Server(this, get_IPs_request);
        ref_server_thread.start();

    }

    /**
     * change_unit_networks_params()
     * Called by the do_set_request() method
     * The change_unit_networks_params() prepares then send set request  for changing server
     *                         IP, mask, gateway and other parameters send by the server .
     * @param unit_mac_address byte[] server mac address
     * @param new_ip byte[]     server ip address
     * @param new_mask byte[] server mask
     * @param new_gateway byte[] server gateway
     * @param unit_serial_number byte[] server serial_number
     * @param unit_http_port  int server http port
     * @param unit_rtsp_port int server rtsp port
     * @param unit_server_version byte[] server version
     */
    private void change_unit_network_params(byte[] unit_mac_address,
                                            byte[] new_ip,
                                            byte[] new_mask,
                                            byte[] new_gateway,
                                            byte[] unit_serial_number,
                                            int unit_http_port,
                                            int unit_rtsp_port,
                                            byte[] unit_server_version) {
        // Prepare a set config request (opcode 3)
        VTCPPacket set_IP_request = new VTCPPacket(VTCPPacket.opcode_list.SET,
                                                   unit_mac_address,
                                                   new_ip,
                                                   new_mask,
                                                   new_gateway,
                                                   unit_serial_number,
                                                   unit_http_port,
                                                   unit_rtsp_port,
                                                   unit_server_version);

        Server ref_server_thread = new Server(this, set_IP_request);
        ref_server_thread.start();

    }//end change_unit_networks_params

  /**
   * send_challenge_reply()
   * This method allows to send a packet which contains the challenge and server information received by
   * the Client application when the user has asked to change the server networks_params like ip, mask, gateway.
   */
  private void send_challenge_reply() {

      Unit selected_unit = get_unit(unit_to_change_index);
      if (null != selected_unit) {
          // Prepare a challenge reply packet (opcode 7)
          byte[] mac_address = selected_unit.get_mac_address_array();
          byte[] challenge = selected_unit.get_challenge();
          byte[] digest = selected_unit.get_digest();

          if (null != challenge && null != digest) {

              VTCPPacket challenge_reply = new VTCPPacket(VTCPPacket.opcode_list.CHALLENGE,
                                                          mac_address,
                                                          challenge,
                                                          digest);
            // Set before the thread starts, so a second stop callback in state 4 reports a timeout
            // instead of sending the reply again.
            challenge_reply_sent = true;
              Server ref_server_thread = new Server(this,
                                                    challenge_reply, SET_WAIT_TIMEOUT);
              ref_server_thread.start();

          } else {
              // Reset the system
              state = ApplicationStates.STATE_IDLE;
              unit_to_change_index = UNSELECTED;
              System.err.println("send_challenge_reply(): Missing challenge and/or digest.");
          }
      } else {
          // Reset the system
          state = ApplicationStates.STATE_IDLE;
          unit_to_change_index = UNSELECTED;
          System.err.println("send_challenge_reply(): No valid unit selected");

      }
  }//end send_challenge_reply()

  /**
   * update_unit_config()
   * this method allows to to retrieve the new server information from packet
   * and to update the client.
   * @param unit_to_change Unit as the server selected by the user in the dialog window
   * @param set_reply_packet VTCPPacket received from the server after the user modified the network configuration of an albatros.
   */
  private void update_unit_config(Unit unit_to_change, VTCPPacket set_reply_packet) {

      byte[] new_ip = set_reply_packet.get_server_ip_address();
      byte[] new_mask = set_reply_packet.get_mask();
      byte[] new_gateway = set_reply_packet.get_gateway();
      unit_to_change.set_ip_address(new_ip);
      unit_to_change.set_mask(new_mask);
      unit_to_change.set_gateway(new_gateway);

      // Back to idle, and the challenge flag is cleared so the next change starts fresh.
      state = ApplicationStates.STATE_IDLE;
      challenge_reply_sent = false;
      if (null != view) {
          view.show_update_success();
      }
  }//end update_unit_config

    /**
     * state_machine_factory called by the MainWindow constructor
     * this method creates the StateMachine Object only once; later calls return null.
     * @return StateMachine Object
     */
    public static StateMachine state_machine_factory() {
        // Only the first call returns an instance. Later calls return null, so callers must not
        // call this twice.
        if (count != 0) {
            return null;
        } else {
            count = 1;
            return (new StateMachine());
        }
    }//end state_machine_factory()


    /**get_unit
     * This method is called by send_challenge_reply(), packet_received_callback() do_set_request()  methods
     * to return an server called unit, via the unit_set.get(index) method.

     * @param index int index number associated with a unit
     * @return unit Unit the server with its networking parameters like ip address, ip mask..., or null if the index is invalid
     */
    public Unit get_unit(int index) {
        Unit unit;
        try{
            // Relies on UnitSet.get throwing ArrayIndexOutOfBoundsException for a bad index,
            // including UNSELECTED.
            unit = unit_set.get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            unit = null;
        }

        return ( unit );
    }

    /**packet_received_callback
     * The callback packet_received_callback() is called each time a packet is received from a server.
     * The packet is handled according to the opcode received in the packet and the current state
     * (retrieve IPs, waiting for the set reply or the challenge, ...)

     * @param server_packet VTCPPacket
     * @return whether the packet was used
     */
    public boolean packet_received_callback(VTCPPacket server_packet) {
        byte opCode = server_packet.get_opcode();
        boolean data_handled = false; // Whether the packet was used

        switch (state) {

        // Any number of opcode 2 replies may arrive while searching. Each one adds a unit but
        // returns false.
        case ApplicationStates.STATE_RETRIEVE_IP: // Received reply from server following search broadcast
           if (opCode == VTCPPacket.opcode_list.REPLY) { // Get config reply
                String serial_number = server_packet.get_serial_number();
                // Keeps the first 14 characters. A shorter serial string throws
                // StringIndexOutOfBoundsException.
                serial_number = serial_number.substring(0, Unit.SERIAL_NUMBER_LENGTH); // Get the serial numbers
                byte[] mac_address = server_packet.get_mac_address(); // Get the mac addresse
                byte[] server_ip = server_packet.get_server_ip_address(); // Get the ip addresses
                byte[] mask = server_packet.get_mask(); // Get the mask values
                byte[] gateway = server_packet.get_gateway(); // Get the gateway values
                int http_port = server_packet.get_http_port();
                int rtsp_port = server_packet.get_rtsp_port();
                byte[] server_version = server_packet.get_server_version();

                Unit unit = new Unit(serial_number, mac_address, server_ip, mask,
                                     gateway, http_port, rtsp_port, server_version);
                unit_set.add_entry(unit);

            } else {
                // If this is not for us, do not reset the
                // waiting for reply/re-sending timer
                data_handled = false; //
            }
            break;
        //------------------------------------------------------------------------------------------------------------------------

        case ApplicationStates.STATE_SET_NEW_PARAMS: // Waiting for the reply to the set request
        {
            Unit selected_unit = get_unit(unit_to_change_index);
            // Replies from other units are ignored while waiting, so only the selected unit's
            // replies change the state.
            if (is_packet_for_unit(server_packet, selected_unit)) {
                // The server answered the set request with a challenge. The reply is sent only
                // later, from stop_receiving_callback in state 4.
                if (opCode == VTCPPacket.opcode_list.CHALLENGE) { // Challenge
                    selected_unit.set_challenge(server_packet.get_challenge());
                    state = ApplicationStates.STATE_CHALLENGE_REPLY;
                    data_handled = true;
                } else if (opCode == VTCPPacket.opcode_list.ERROR) { // Set config error
                    // Error, set back the system
                    state = ApplicationStates.STATE_IDLE;
                    data_handled = true;
                    if (null != view) {
                        byte errorRes = server_packet.get_error_code();
                        view.show_error_dialog(errorRes);
                    }

                } else if (opCode == VTCPPacket.opcode_list.REPLY_SET) { // Set config reply
                    update_unit_config(selected_unit, server_packet);
                    data_handled = true;
                }
            }
            break;
        }

        case ApplicationStates.STATE_CHALLENGE_REPLY: // Waiting for the reply to the challenge
        {
            // Make sure this packet comes from the unit we want to change
                      Unit selected_unit = get_unit(unit_to_change_index);

                      if (is_packet_for_unit(server_packet, selected_unit)) {

                            if (opCode == VTCPPacket.opcode_list.REPLY_SET) { // Set config reply

                                update_unit_config(selected_unit, server_packet);

                                data_handled = true;
                            } else if (opCode == VTCPPacket.opcode_list.ERROR) { // Set config error
                              // Error, set back the system
                              state = ApplicationStates.STATE_IDLE;
                              challenge_reply_sent = false;
                              data_handled = true;

                              if (null != view) {
                                  byte errorRes = server_packet.get_error_code();
                                  view.show_error_dialog(errorRes);
                              }
                          }//
                      } else
                          data_handled = false;
                      break;
        }
        default: break;
    }//end switch

    return data_handled;
    }//

  /**stop_receiving_callback()
   * this callback is called when the reception of packets stops.
   * According to the current state, it shows the list of servers found, updates the client-side
   * IP, mask, gateway, sends the challenge reply or reports a timeout.
   */
  public void stop_receiving_callback() {
        switch (state) {
        case ApplicationStates.STATE_RETRIEVE_IP:
            DefaultListModel unit_list = unit_set.get_units_list();
            if (null != view) {
                view.searchDone(unit_list);
            }
            state = ApplicationStates.STATE_IDLE;
            break;
        case ApplicationStates.STATE_SET_NEW_PARAMS:{
                // No reply to the set request

                Unit selected_unit = get_unit(unit_to_change_index);

                if (null != selected_unit) {
                    // Servers older than version 2 do not reply to the set request
                    byte serverVersion[] = selected_unit.get_server_version_array();

                    // Versions are compared by their first byte only. Below 2, silence counts as
                    // success and the wanted values are applied on the client side, with code 7
                    // reported otherwise.
                    if (serverVersion[0] < 2) {
                        // Set back the state, update the parameters
                        // client-side
                        state = ApplicationStates.STATE_IDLE;

                        byte[] new_ip = selected_unit.pop_wanted_ip_address();
                        byte[] new_mask = selected_unit.pop_wanted_mask();
                        byte[] new_gateway = selected_unit.pop_wanted_gateway();

                        // Use the new network parameters
                        selected_unit.set_ip_address(new_ip);
                        selected_unit.set_mask(new_mask);
                        selected_unit.set_gateway(new_gateway);

                        if (null != view) {
                            view.show_update_success();
                        }
                    } else {
                        // Set back the system
                        state = ApplicationStates.STATE_IDLE;

                        if (null != view) {
                            view.show_error_dialog(VTCPPacket.error_list.SET_TIMEOUT);
                        }
                    }
                }

                break;
            }

        case ApplicationStates.STATE_CHALLENGE_REPLY:
        {
            // In state 4 the first stop means the challenge is ready to answer. A stop after the
            // reply was sent is a timeout, reported as code 8.
            if (false == challenge_reply_sent)
              send_challenge_reply();
            else {
                // Else, set back the system and report the timeout
                state = ApplicationStates.STATE_IDLE;
                challenge_reply_sent = false;
                if (null != view) {
                    view.show_error_dialog(VTCPPacket.error_list.CHALLENGE_REPLY_TIMEOUT);
                }
                }//
            break;
        }
        default: break;
    }
    }//

    /**register_view()
     * Called by MainWindow() class to  alert the state machine of the MainWindow GUI
     * @param vue MainWindow
     */
    public void register_view(MainWindow vue) {
        view = vue;
    }


    /**
     * get_units_list()
     * returns the list of the units found
     * @return unit_set DefaultListModel
     */
    public DefaultListModel get_units_list() {
        return (unit_set.get_units_list());
    }//


  /**
   * do_update_request()
   * Called by MainWindow() class when launchSearch() method is called
   * this method allows to :
   * - to change the state and to launch in background process, a Thread that will search the albatross servers
   * listed on the network.
   */
  public void do_update_request() {
        // Calls made while a search or change is running are ignored, so only one operation runs
        // at a time.
        switch (state) {
        case ApplicationStates.STATE_IDLE:
            state = ApplicationStates.STATE_RETRIEVE_IP;
            process();
            break;
        default:
            break;
        }

    }//

  /**
   * do_set_request()
   * Called when the user sends via AlbatrosDialog interface the new ip, mask, gateway and password values
   * @param selected_unit_index int index number associated with an Unit
   * @param new_ip byte[] new server ip address
   * @param new_mask byte[] new server mask
   * @param new_gateway byte[] new server gateway
   * @param password byte[] albatross password
   */
  public void do_set_request(int selected_unit_index, byte[] new_ip, byte[] new_mask, byte[] new_gateway, byte[] password) {
      switch (state) {
          case ApplicationStates.STATE_IDLE:
              // Change the state
              state = ApplicationStates.STATE_SET_NEW_PARAMS;

              // The currently selected Unit to be changed is newly selected
              unit_to_change_index = selected_unit_index;

              // Change the IP of the unit
              Unit selected_unit = get_unit(unit_to_change_index);
              if (null != selected_unit) {
                  // Save the password
                  selected_unit.set_password(password);

                  //Save the alternate parameters
                  selected_unit.set_wanted_ip_address(new_ip);
                  selected_unit.set_wanted_mask(new_mask);
                  selected_unit.set_wanted_gateway(new_gateway);

                  change_unit_network_params(selected_unit.get_mac_address_array(),
                                             new_ip, new_mask, new_gateway,
                                             selected_unit.get_serial_number_array(),
                                             selected_unit.get_http_port(),
                                             selected_unit.get_rtsp_port(),
                                             selected_unit.get_server_version_array());
              } else {
                  // Reset the system
                  state = ApplicationStates.STATE_IDLE;
                  unit_to_change_index = UNSELECTED;
                  System.err.println(
                      "do_set_request(): No valid unit selected");
              }

              break;
          default: break;
      }//end switch

    }//end do_set_request


    /**
     * process()
     * Starts the working thread when the user performs an async search, i.e. on application launch
     * or when the user clicks on the "Search" button (see MainWindow.java).
     */
    public void process() {
        StateMachineThread refStateMachineThread = new StateMachineThread();
        refStateMachineThread.start();
    }//


    /**
     * StateMachineThread class
     * This object is instantiated by the process() method each time a broadcast
     * is sent on the network for a search
     */
    class StateMachineThread extends Thread {
        /**StateMachineThread.run()
         * Calls the retrieve_IPs() method when a search is requested.
         */
        public void run() {

            // The state is read on the worker thread. If it has left state 1 by then, no request
            // is sent.
            switch (state) {
            case ApplicationStates.STATE_RETRIEVE_IP: // Retrieving the IPs
                retrieve_IPs();
                break;
            default: break;
            }
        } //end run()
    }

}//end StateMachine
