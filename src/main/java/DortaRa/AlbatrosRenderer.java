/*
 * Draws each unit list row with one shared white Courier label, using the Unit's formatLabelStr as
 * text and the list's selection colours as background. Every list value must be a Unit, or the
 * cast throws.
 */
package DortaRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class AlbatrosRenderer extends JLabel implements ListCellRenderer {

  public AlbatrosRenderer() {
    setFont(new Font("Courier", Font.PLAIN, 12));
    setForeground(Color.white);
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    setText(((Unit) value).formatLabelStr());
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    return this;
  }
}
