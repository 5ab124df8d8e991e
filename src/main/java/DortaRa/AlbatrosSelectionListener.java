/*
 * Opens the modal network configuration dialog for the clicked unit list row, passing on the
 * shared frame, main window and state machine.
 */
package DortaRa;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JList;

class AlbatrosSelectionListener extends MouseAdapter {
    private StateMachine state_machine;
    private JFrame parent;
    private MainWindow main_window;

    public AlbatrosSelectionListener(JFrame root, MainWindow view, StateMachine state_machine) {
        this.parent = root;
        this.main_window = view;
        this.state_machine = state_machine;
    }

    public void mouseClicked(MouseEvent e) {
        JList list = (JList) e.getSource();
        int index = list.locationToIndex(e.getPoint());
        Object value = list.getSelectedValue();
        // Nothing opens when locationToIndex gives -1 or the list has no selection.
        if ((index != -1) && (null != value)) {
            // click detected over a valid List region
            AlbatrosDialog dialog = new AlbatrosDialog(parent, main_window, state_machine, index);
            // The dialog is modal, so this call returns only after it is closed.
            dialog.setVisible(true);
        }
    }
}
