/*
 * Wraps another tree cell renderer and adjusts the component it returns. The row at
 * DnDTree.rollOverRowIndex and the node identical to DnDTree.dropTargetNode get an opaque fixed
 * background, and selected text uses the non-selection color. Every other row is set transparent.
 */
package jp.co.wellavio;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class DnDTreeCellRenderer extends DefaultTreeCellRenderer {
  
	private static final long serialVersionUID = 3190760201875498485L;
private final Color rollOverRowColor;
  /**
   * The delegate does all the drawing, and this class only changes opacity and colors, so the
   * delegate must return a JComponent or the cast throws.
   */
  private final TreeCellRenderer renderer;
  private boolean isTargetNode;

  public DnDTreeCellRenderer(TreeCellRenderer renderer) {
    super();
    this.rollOverRowColor = new Color(220, 240, 255);
    this.renderer = renderer;
  }

  @Override
  public Component getTreeCellRendererComponent(
      JTree tree, Object value, boolean isSelected, boolean isExpanded,
      boolean isLeaf, int row, boolean hasFocus) {
    JComponent c = (JComponent) renderer.getTreeCellRendererComponent(
        tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
    // Compares by reference identity, not equals.
    this.isTargetNode = (value == DnDTree.dropTargetNode);
    if (row == DnDTree.rollOverRowIndex) {
      c.setOpaque(true);
      c.setBackground(rollOverRowColor);
      if (isSelected) {
        c.setForeground(getTextNonSelectionColor());
      }
    } else if (isTargetNode) {
      c.setOpaque(true);
      c.setBackground(rollOverRowColor);
      if (isSelected) {
        c.setForeground(getTextNonSelectionColor());
      }
    } else {
      // Opacity must be reset here because a delegate that returns the same component on every
      // call would otherwise carry the highlight into later rows.
      c.setOpaque(false);
    }
    return c;
  }
}
