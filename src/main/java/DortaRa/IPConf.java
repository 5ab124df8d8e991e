package DortaRa;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Main class for IPConf application.
 * 
 * <p>
 * This class runs IPConf GUI enabling the functions for detecting the VS4040 on
 * the network and changing their network settings.
 */

public class IPConf {

  public static void main(String[] args) {
    String version = "1.0.5";
    String frame_title = "VSFinder application, version " + version;
    final JFrame f = new JFrame(frame_title);
    MainWindow mainWindow = new MainWindow(f);
    // MainWindow is built before this call, so its existing components keep the delegates they
    // were created with.
    try {
      UIManager.setLookAndFeel(
          UIManager.getCrossPlatformLookAndFeelClassName());
    } catch (Exception e) {
      String msg = "VSFinder.java: Error setting LookAndFeel";
      JOptionPane.showMessageDialog(null, msg, "VSFinder Error",
          JOptionPane.ERROR_MESSAGE);
    }
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Exits the JVM, which also ends any Server thread still listening.
        System.exit(0);
      }
    });
    f.getContentPane().add(mainWindow, BorderLayout.CENTER);
    f.pack();
    f.setResizable(false);
    f.setVisible(true);
  }
}
