package DortaRa;

import ListSort.SortAlbatrosServers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <p>Title: Albatross Server Finder </p>
 * <p>Description: main window</p>
 */


class MainWindow extends JPanel {
    private final Color UNSELECTED_BUTTON_BG = Color.lightGray;
    private final Color UNSELECTED_BUTTON_FG = Color.black;
    private final Color SELECTED_BUTTON_BG = Color.gray;
    private final Color SELECTED_BUTTON_FG = Color.black;

    private AlbatrosDialog config_dialog = null;
    private JLabel status;
    private JButton search_button;
    private JButton sortby_id_button;
    private JButton sortby_mac_button;
    private JButton sortby_ip_button;
    private JList units_jlist;
    private StateMachine state_machine;
    /**
     * Sort order code passed to SortAlbatrosServers, one of its SORT_ codes. SORT_ID, the default,
     * and SORT_MODEL both highlight the id/model button.
     */
    private int sort_method;
    /**
     * Set true by launchSearch and cleared only by searchDone. The blocking launchSearch(true)
     * polls it.
     */
    private volatile boolean is_searching_units = false;

    public MainWindow(JFrame main_frame) {
        sort_method = SortAlbatrosServers.SORT_ID;

        //Create the search button and the sort buttons.
        search_button = new JButton("Search");

        sortby_id_button = new JButton("id/model");
        sortby_mac_button = new JButton("mac");
        sortby_ip_button = new JButton("ip");
        status = new JLabel();
        status.setForeground(Color.black);

        // Prepare the state machine
        state_machine = StateMachine.state_machine_factory();
        // Registering before launchSearch lets the state machine's callbacks reach this panel when
        // the first search ends.
        state_machine.register_view(this);

        //
        // Launch search on program start
        //
        launchSearch(true);

        JLabel label_services = new JLabel("http / rtsp");

        // Add actions to buttons
        search_button.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
                                  { launchSearch(); }
                                 });
        // Pressing id/model a second time switches between SORT_MODEL and the default SORT_ID.
        // Either way the same button stays highlighted.
        sortby_id_button.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
                                  { if (sort_method == SortAlbatrosServers.SORT_MODEL) // Already sorted by id/model
                                        sort_method = SortAlbatrosServers.SORT_ID;
                                    else
                                        sort_method = SortAlbatrosServers.SORT_MODEL;
                                    sort_ctl(sort_method);
                                  }
                                 });
        sortby_mac_button.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
                                  { sort_ctl(SortAlbatrosServers.SORT_MAC); }
                                 });
        sortby_ip_button.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent ae)
                                  { sort_ctl(SortAlbatrosServers.SORT_IP); }
                                 });

        // The JList shows the state machine's own model, so entries added to that model appear
        // here without replacing the model.
        DefaultListModel units_model = state_machine.get_units_list();
        units_jlist = new JList(units_model);
        JScrollPane jsp_units = new JScrollPane(units_jlist);
        units_jlist.setCellRenderer(new AlbatrosRenderer());
        units_jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        AlbatrosSelectionListener selectionListener = new AlbatrosSelectionListener(main_frame, this, state_machine);
        units_jlist.addMouseListener(selectionListener);

        // Set graphical attributes
        units_jlist.setBackground(Color.gray);
        units_jlist.setSelectionBackground(Color.blue);

        setBackground(Color.lightGray);
        search_button.setMnemonic('S');


        //Lay out the panel with a GridBagLayout.
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints grid_constraints = new GridBagConstraints();
        setLayout(gridBag);

        // Add the search button.
        grid_constraints.anchor = GridBagConstraints.CENTER;
        grid_constraints.gridx = 1;
        grid_constraints.gridy = 0;
        grid_constraints.gridwidth = 2;
        grid_constraints.gridheight = 1;
        gridBag.setConstraints(search_button, grid_constraints);
        add(search_button);

        // Add the status at the center
        grid_constraints.fill = GridBagConstraints.CENTER;
        grid_constraints.gridx = 1;
        grid_constraints.gridy = 1;
        grid_constraints.gridwidth = 2;
        grid_constraints.gridheight = 1;
        grid_constraints.ipady = 20;
        grid_constraints.ipadx = 0;
        gridBag.setConstraints(status, grid_constraints);
        add(status);
        // ipady is reset so the padding does not carry over to the rows below, because
        // grid_constraints is reused for every component.
        grid_constraints.ipady = 0;

        // Add the sort buttons
        grid_constraints.gridy = 2;
        // Called before the buttons are added so the default sort order is highlighted from the
        // start.
        set_sort_buttons_style(); // Do it for the first time

        grid_constraints.fill = GridBagConstraints.HORIZONTAL;
        grid_constraints.gridwidth = 1;
        Dimension sort_buttons_dimension = new Dimension(140, 25);

        grid_constraints.gridx = 0;
        gridBag.setConstraints(sortby_id_button, grid_constraints);
        sortby_id_button.setPreferredSize(sort_buttons_dimension);
        add(sortby_id_button);

        grid_constraints.gridx = 1;
        gridBag.setConstraints(sortby_mac_button, grid_constraints);
        sortby_mac_button.setPreferredSize(sort_buttons_dimension);
        add(sortby_mac_button);

        grid_constraints.gridx = 2;
        gridBag.setConstraints(sortby_ip_button, grid_constraints);
        sortby_ip_button.setPreferredSize(sort_buttons_dimension);
        add(sortby_ip_button);

        grid_constraints.gridx = 3;
        gridBag.setConstraints(label_services, grid_constraints);
        label_services.setPreferredSize(sort_buttons_dimension);
        label_services.setHorizontalAlignment(JLabel.CENTER);
        add(label_services);

        // Add the units list on the fourth row, spanning all four columns,
        // with less horizontal padding and filling both directions
        grid_constraints.gridy = 3;
        grid_constraints.gridx = 0;
        grid_constraints.gridwidth = 4;
        grid_constraints.gridheight = 1;
        grid_constraints.ipadx = 10;
        grid_constraints.fill = GridBagConstraints.BOTH;

        // Make sure the scroll pane is large enough.
        jsp_units.setPreferredSize(new Dimension(560, 600));
        gridBag.setConstraints(jsp_units, grid_constraints);
        add(jsp_units);
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    }//


    
      /**set_status
       * this method allows to put on the center of the main window, information during the search and the result of search.
       * lors de la recherche du nombre de unites trouvees

       * @param scan_result String: the result of the scan of the network for the albatros units.
       */
      public void set_status(String scan_result) {
          status.setText(scan_result);
      } //

    /**searchDone
     * this method allows to sort the units found in the search, according to the category selected by the user.
     * @param found_units DefaultListModel: contain the list of found units in search per default or according to the category selected by the sort_ctl() method.
     */
      public void searchDone(DefaultListModel found_units) {
          set_status(found_units.getSize() + " hosts found");
          sort_ctl(found_units);
          is_searching_units = false;
          enable_buttons(true);
      } //


     /**show_error_dialog()
      * this method sets the status to "Error" and displays the message matching the error code.

      * @param error_code byte: the error code to display
      */
     public void show_error_dialog(byte error_code) {
          set_status("Error");

          // Display the error message
          new MessageDialog(error_code).show();

     }//


   /**set_config_dialog_handle()
    * this method allows to keep the configuration dialog, so it can be hidden once the update is done.

    * @param config_dialog AlbatrosDialog:IP,mask,gateway,password values found
    */
  public void set_config_dialog_handle(AlbatrosDialog config_dialog) {
		this.config_dialog = config_dialog;
        } //


 /**show_update_success()
  * this method is called when the configuration changes are taken into account: it hides the setup dialog and displays an information message.

  */
  public void show_update_success() {
    set_status("Update done");
    // Make sure that the setup dialog is removed
    if (null != config_dialog)
      config_dialog.setVisible(false);

    // Display confirmation message
    new MessageDialog("Configuration updated!", "Server reply", true).show();

  }//


   
/**launchSearch()
 * this method searches the  number of albatros server connected to the network

 */
private void launchSearch() {
    is_searching_units = true;
    if (units_jlist != null) {
      ListModel lmodel = units_jlist.getModel();
      if (lmodel != null)
        ((DefaultListModel)lmodel).clear();
    }
    enable_buttons(false);
    set_status("Searching ...");
    state_machine.do_update_request();
  }//


  
/**launchSearch()
 * this method searches the  number of albatros server connected to the network,
 * optionally waiting until the search is finished

 */
private void launchSearch(boolean wait_until_finished) {
    launchSearch();
    if (!wait_until_finished)
      return;

    // Busy-wait on a flag written by other threads. Interrupts are swallowed, so only searchDone
    // can end the loop.
    while (is_searching_units) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException ex) {
      }
    };
  }//


  /**

   * sort_ctl()
   * this method is called by the listeners of the sort buttons
   * allows to sort the units found in the search, according to the category selected by the user.
   * @param sort_method int: the number of method to sort the list of albatros servers
   *
   */
  private void sort_ctl(int sort_method) {
        this.sort_method = sort_method;
        sort_ctl(state_machine.get_units_list());
      }//


   /**
    * sort_ctl()
    * this method is called by the sort_ctl(int sort_method) and searchDone()
    * allows to sort the given list with the current sort method
    * @param albatros_servers_list DefaultListModel
    */

   private void sort_ctl(DefaultListModel albatros_servers_list) {
        SortAlbatrosServers sort_list = new SortAlbatrosServers(albatros_servers_list);
        DefaultListModel sorted_list = sort_list.getAlbatrosServersSortedList(sort_method);
        units_jlist = new JList(sorted_list);

        set_sort_buttons_style(); // to light up the selected button
      }//


/**
     * set_sort_buttons_style()
     * this method is called by:  MainWindow() and sort_ctl(DefaultListModel albatros_servers_list)
     * to set differents style for the three sort buttons
     */
    private void set_sort_buttons_style() {
        sortby_id_button.setBackground(UNSELECTED_BUTTON_BG);
        sortby_id_button.setForeground(UNSELECTED_BUTTON_FG);
        sortby_mac_button.setBackground(UNSELECTED_BUTTON_BG);
        sortby_mac_button.setForeground(UNSELECTED_BUTTON_FG);
        sortby_ip_button.setBackground(UNSELECTED_BUTTON_BG);
        sortby_ip_button.setForeground(UNSELECTED_BUTTON_FG);

        switch (sort_method) {
        case SortAlbatrosServers.SORT_ID: // default
        case SortAlbatrosServers.SORT_MODEL: // Sort by ID
            sortby_id_button.setBackground(SELECTED_BUTTON_BG);
            sortby_id_button.setForeground(SELECTED_BUTTON_FG);
            sortby_id_button.grabFocus();

            break;
        case SortAlbatrosServers.SORT_MAC: // Sort by MAC
            sortby_mac_button.setBackground(SELECTED_BUTTON_BG);
            sortby_mac_button.setForeground(SELECTED_BUTTON_FG);
            sortby_mac_button.grabFocus();

            break;
        case SortAlbatrosServers.SORT_IP: // Sort by IP
            sortby_ip_button.setBackground(SELECTED_BUTTON_BG);
            sortby_ip_button.setForeground(SELECTED_BUTTON_FG);
            sortby_ip_button.grabFocus();

            break;
        }//end switch
    }//

/**
     * enable_buttons()
     * this method is called by: launchSearch() and searchDone()
     * to enable or disable the search and sort buttons
     */
    private void enable_buttons(boolean enab) {
        search_button.setEnabled(enab);
        sortby_id_button.setEnabled(enab);
        sortby_mac_button.setEnabled(enab);
        sortby_ip_button.setEnabled(enab);
    }//

}//end class MainWindow
