package DortaRa;

import ClientServer.VTCPPacket;

import javax.swing.JOptionPane;

/**
 * <p> MessageDialog()
 * This class allows to display a message to the user.
 * When the information is relative to an error during the network configuration, the message matches the error code.
 * </p>
 * <p>Description: Message during the network configuration</p>
 */
public class MessageDialog implements Runnable {
  private String message;
  private String title;
  private int message_type;

  public MessageDialog(byte error_code) {
    // An error code not listed below leaves message null, and the dialog shows no text.
    switch (error_code) {
    case VTCPPacket.error_list.INVALID_NET_CONF:
      message = "Invalid network configuration.";
      break;
    case VTCPPacket.error_list.ERROR_RESETING_NET:
      message = "Unit failed applying new network configuration.";
      break;
    case VTCPPacket.error_list.AUTH_FAILED:
      message = "Authentication failed";
      break;
      // Server did not reply
    case VTCPPacket.error_list.SET_TIMEOUT:
    case VTCPPacket.error_list.CHALLENGE_REPLY_TIMEOUT:
      message =
          "Timeout setting new network configuration: assuming the server did not change its network configuration.";
      break;
    }
    title = "VSFinder warning";
    message_type = JOptionPane.ERROR_MESSAGE;
  }

  /**MessageDialog
   * This constructor allows us: to display information message to the user
   * @param message String: information message sent by the server
   * @param title String: title associated with the message
   * @param normal boolean: true for an information message, false for an error message.
   */
  public MessageDialog(String message, String title, boolean normal) {
    this.message = message;
    this.title = title;
    if (normal)
      message_type = JOptionPane.INFORMATION_MESSAGE;
    else
      message_type = JOptionPane.ERROR_MESSAGE;
  }

  /**run()
   * This method is called by the thread started in show().
   * To launch the method showMessageDialog ()
   */
  public void run() {
    JOptionPane.showMessageDialog(null, message, title, message_type);

  }

  /**show() the show() method is called by the MainWindow class to display the message
   * in a separate thread.
   */
  public void show() {
    new Thread(this).start();

  }
}//
