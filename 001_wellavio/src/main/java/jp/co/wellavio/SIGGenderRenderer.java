/*
 * Renders table cells as a label with row highlighting: the lead-selected row gets a focus border,
 * and selection and the rollover row set the background. Column 2 turns a byte count into
 * rounded-up kilobytes. It shows nothing when the row's column 0 icon matches either of two
 * bundled images. Other columns show value.toString().
 */
package jp.co.wellavio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SIGGenderRenderer extends SIGLabel implements TableCellRenderer {

  private static final long serialVersionUID = 8229283397982934801L;

  Object object;

  private final Color rollOverRowColor = new Color(220, 240, 255);

  SIGGenderRenderer(Object app){
    this.setFont(new Font("Default", Font.PLAIN, 12));
    object = app;
    this.setOpaque(false);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column) {

    // Only the lead-selected row gets the focus border, and only its last column is marked as the
    // end cell.
    int lsi = table.getSelectionModel().getLeadSelectionIndex();
    if (row == lsi) {
      setFocusedBorder(true);
      setEndCellIndex(column == (table.getColumnCount() -1));
    } else {
      setFocusedBorder(false);
      setEndCellIndex(false);
    }

    // Column 0 of every row must hold an Icon. Rows are classified by comparing its toString with
    // that of the two resource icons.
    Icon icon=(Icon)table.getValueAt(row ,0);
    ClassLoader cl = this.getClass().getClassLoader();
    Icon p_icon = new ImageIcon(cl.getResource("jp/co/wellavio/folda_i.gif"));
    Icon n_icon = new ImageIcon(cl.getResource("jp/co/wellavio/image_n.gif"));

    String iconpath=icon.toString();
    String dirpath=p_icon.toString();
    String n_path=n_icon.toString();

    // 通常
    if(isSelected){
      this.setOpaque(true);
      this.setBackground(table.getSelectionBackground());
    }else{
      this.setOpaque(false);
    }
    // Checked after the selection colour, so the rollover colour wins on a selected row.
    if (row == DnDTable.rollOverRowIndex){
      this.setOpaque(true);
      this.setBackground(rollOverRowColor);
    }

    /**右寄せの処理*/
    if(column==2){
      this.setHorizontalAlignment(SwingConstants.RIGHT);
        // The size text is set only when the icon matches neither resource image; for either match
        // the text is cleared.
        if(!dirpath.equals(iconpath)){
          if(value==null){
            this.setText("");
          }else{
            this.setText(numFormat(value.toString()));
          }
            if(n_path.equals(iconpath)){
              this.setText("");
            }
        }else{
              this.setText("");
            }

    }else {
      this.setHorizontalAlignment(SwingConstants.LEFT);

      // Every column other than 2 needs a non-null value.
      this.setText(value.toString());
    }
    return this;
  }

  private String numFormat(String text){
    // Example: "1500" gives 1500/1024 = 1.46, rounded up to "2 KB"; "1048576" gives "1,024 KB";
    // "0" gives "0 KB". Text that isn't a long throws NumberFormatException.
    double num = Long.valueOf(text).longValue();
    num = Math.ceil(num/1024);
    DecimalFormat df = new DecimalFormat("#,###");
    return df.format(num) + " KB";
  }
}
