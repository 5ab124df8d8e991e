/*
 * Shows a modal dialog with a unit's id and MAC and editable IP, gateway and mask fields. On
 * Submit it checks the input and asks the state machine to send new network settings. The
 * constructor fetches the unit for the clicked row from the state machine and lays out six grid
 * rows. The inner listener reads the text fields only when the button is pressed, so it sees the
 * user's edits. A password is asked for only when the unit's first version byte is 2 or more.
 */
package DortaRa;

import MyUtils.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog Window features for changing the VS network parameters.
 * 
 * <p>
 * This class creates a GUI dialog for changing the VSx network parameters. The
 * dialog appears when a unit is clicked in the main window.
 */

public class AlbatrosDialog extends JDialog {
  private JTextField ip_value, mask_value, gateway_value;
  /**
   * The unit's IP when the dialog opened; it is passed with the typed IP to is_new_ip_available.
   */
  private String ip_address;
  /**
   * Null when no unit was found for the row, and the listener then skips the password prompt.
   */
  private byte[] server_version;

  public AlbatrosDialog(JFrame parent, MainWindow main_window, StateMachine state_machine, int unit_row_index) {
    super(parent, "VS unit network configuration", true);
    main_window.set_config_dialog_handle(this);
    // Collect information input
    Unit unit = state_machine.get_unit(unit_row_index);
    String serial_number = "";
    String mac_address = "";
    if (null != unit) {
      serial_number = unit.get_serial_number();
      mac_address = unit.get_mac_address();
      ip_address = unit.get_ip_address();
      mask_value = new JTextField(unit.get_mask(), 10);
      gateway_value = new JTextField(unit.get_gateway(), 10);
      server_version = unit.get_server_version_array();
    } else {
      ip_address = "";
      mask_value = new JTextField("", 10);
      gateway_value = new JTextField("", 10);
      server_version = null;
    }
    JLabel serial_label = new JLabel("ID");
    JLabel mac_label = new JLabel("MAC");
    JLabel ip_label = new JLabel("IP");
    JLabel mask_label = new JLabel("Mask");
    JLabel gateway_label = new JLabel("Default gateway");
    serial_label.setForeground(Color.white);
    ip_label.setForeground(Color.white);
    mask_label.setForeground(Color.white);
    gateway_label.setForeground(Color.white);
    mac_label.setForeground(Color.white);
    JLabel serial_label_value = new JLabel(serial_number);
    JLabel mac_value = new JLabel(mac_address);
    serial_label_value.setForeground(Color.white);
    mac_value.setForeground(Color.white);
    ip_value = new JTextField(ip_address, 10);
    JButton send_button = new JButton("Submit (remote reset)");
    getContentPane().setBackground(Color.gray);
    // Construct panel
    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for every component. GridBagLayout.setConstraints stores a
    // copy, so changing gridx or gridy afterwards does not move components already added.
    GridBagConstraints constraints = new GridBagConstraints();
    getContentPane().setLayout(gridbag);
    constraints.ipadx = 5;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridx = 0;
    constraints.gridy = 0;
    gridbag.setConstraints(serial_label, constraints);
    getContentPane().add(serial_label);
    constraints.gridx = 1;
    gridbag.setConstraints(serial_label_value, constraints);
    getContentPane().add(serial_label_value);
    constraints.gridy = 1;
    constraints.gridx = 0;
    gridbag.setConstraints(mac_label, constraints);
    getContentPane().add(mac_label);
    constraints.gridx = 1;
    gridbag.setConstraints(mac_value, constraints);
    getContentPane().add(mac_value);
    constraints.gridy = 2;
    constraints.gridx = 0;
    gridbag.setConstraints(ip_label, constraints);
    getContentPane().add(ip_label);
    constraints.gridx = 1;
    gridbag.setConstraints(ip_value, constraints);
    getContentPane().add(ip_value);
    constraints.gridy = 3;
    constraints.gridx = 0;
    gridbag.setConstraints(gateway_label, constraints);
    getContentPane().add(gateway_label);
    constraints.gridx = 1;
    gridbag.setConstraints(gateway_value, constraints);
    getContentPane().add(gateway_value);
    constraints.gridy = 4;
    constraints.gridx = 0;
    gridbag.setConstraints(mask_label, constraints);
    getContentPane().add(mask_label);
    constraints.gridx = 1;
    gridbag.setConstraints(mask_value, constraints);
    getContentPane().add(mask_value);
    constraints.gridy = 5;
    constraints.gridx = 0;
    // The button spans both columns, stretches to full width and has 25 pixels of space above it.
    constraints.gridwidth = 2;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(25, 0, 0, 0);
    gridbag.setConstraints(send_button, constraints);
    getContentPane().add(send_button);
    // Add FG to actionPerformed for newParams parameter retrieval / verification
    // packet send.
    send_button.addActionListener(new SendNewParamsListener(main_window, state_machine, unit_row_index));
    // Post processing on Dialog Window
    setSize(300, 300);
    setResizable(false);
  }

  /**
   * As an inner class it reads the text fields, ip_address and server_version of the dialog that
   * created it.
   */
  class SendNewParamsListener implements ActionListener {
    private int selected_unit_index;
    private StateMachine state_machine;
    private MainWindow main_window;

    public SendNewParamsListener(MainWindow main_window, StateMachine state_machine, int selected_unit_index) {
      this.main_window = main_window;
      this.state_machine = state_machine;
      this.selected_unit_index = selected_unit_index;
    }

    /**
     * Checks run in the order IP, gateway, mask, gateway reachability and IP availability. The
     * first failure shows a warning and returns, leaving the dialog open and sending nothing.
     */
    public void actionPerformed(ActionEvent e) {

      String ip_string = ip_value.getText();
      String mask_string = mask_value.getText();
      String gateway_string = gateway_value.getText();
      if (!Utils.check_IP_format(ip_string)) {
        new MessageDialog("Invalid IP!", "VSFinder warning", true).run();
        return;
      }
      if (!Utils.check_IP_format(gateway_string)) {
        new MessageDialog("Invalid gateway!", "VSFinder warning", true).run();
        return;
      }
      if (!Utils.check_mask_format(mask_string)) {
        new MessageDialog("Invalid mask!", "VSFinder warning", true).run();
        return;
      }
      if (!Utils.is_gateway_reachable(ip_string, mask_string, gateway_string)) {
        new MessageDialog("Gateway is not reachable for the given IP and mask!", "VSFinder warning", true).run();
        return;
      }
      if (!Utils.is_new_ip_available(ip_address, ip_string)) {
        new MessageDialog("IP address already in use! Try a different address.", "VSFinder warning", true).run();
        return;
      }
      byte[] password_bytes;
      // If old version of albatros with no password support is detected the password
      // should be set to all zeros.
      if ((null == server_version) || (server_version[0] < 2)) {
        // A one-element array holding a single zero byte.
        password_bytes = new byte[1];

      } else {
        main_window.set_status("Authenticating ...");
        JPasswordField passwordField = new JPasswordField(20);
        JLabel label = new JLabel("Password :");
        JPanel password_panel = new JPanel(new GridLayout(2, 1));
        password_panel.add(label);
        password_panel.add(passwordField);
        int result = JOptionPane.showOptionDialog(
            null, password_panel, "Enter Password", JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, null, null);
        // With DEFAULT_OPTION only OK is offered; closing the prompt gives another result, which
        // clears the Authenticating status and sends nothing.
        if (JOptionPane.OK_OPTION != result) {
          main_window.set_status("");
          return;
        }
        main_window.set_status("Updating ...");
        char[] password = passwordField.getPassword();
        // Encoded with the platform default charset.
        password_bytes = new String(password).getBytes();
      }
      // All three strings have passed the format checks above before conversion.
      byte[] ip_bytes = Utils.ip_stob(ip_string);
      byte[] mask_bytes = Utils.ip_stob(mask_string);
      byte[] gateway_bytes = Utils.ip_stob(gateway_string);
      // selected_unit_index is the list row that opened this dialog.
      state_machine.do_set_request(selected_unit_index, ip_bytes, mask_bytes, gateway_bytes, password_bytes);
    }
  }

}
