/*
 * Reacts to tree selection by enabling actions according to node depth, then runs wc.dtc on a
 * fresh listing thread. cancelAndJoin cancels and joins any running listing first. An empty
 * selection puts back the previously selected node, and the root reuses cached data once loaded.
 */
package jp.co.wellavio;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**==============================================================================
 * Treeの選択イベント
 *
 ==============================================================================*/

public class SIGJTreeListener implements TreeSelectionListener {

    /**
     * Static, so creating another listener replaces the tree that every instance uses.
     */
    private static JTree jTree;
    WebApplication wc =new WebApplication();

    static Object[][] tmpData = null;
    boolean th_flg = false;

    /**
     * Holds the next unstarted thread over wc.dtc; cancelAndJoin replaces it each time.
     */
    protected Thread iGetListThread;

    public SIGJTreeListener(JTree j) {
        this.jTree = j;
        iGetListThread = null;
    }

    /***********************************************************
     * Treeの選択イベント
     ***********************************************************/
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                jTree.getLastSelectedPathComponent();
        wc.jLabel.setText(WebApplication.getTreePath());

        // An empty selection reselects wc.oldNode, which fires valueChanged again. This requires
        // an earlier node to have been stored.
        if (node == null){
          cancelAndJoin();
          node = wc.oldNode;
          TreePath tp = new TreePath(node.getPath());
          this.jTree.setSelectionPath(tp);
          return;
        }else {
            wc.oldNode = node;
        }

        // At the root with wc.rootDataLoaded set, the cached wc.rootData table is shown instead of
        // starting a listing thread.
        if (node.getLevel()==0){
            wc.rename.setEnabled(false);
            wc.upload.setEnabled(false);
            wc.delete.setEnabled(false);
            wc.download.setEnabled(false);
            wc.moveUp.setEnabled(false);
            if (wc.rootDataLoaded){
                cancelAndJoin();
                wc.dtc.setCancelFlag(false);
                wc.jTable = WebApplication.tableWrite(wc.rootData);
                wc.jScrollPane1.setViewportView(wc.jTable);
                wc.progress.setIndeterminate(false);
                return;
            }
        }else if (node.getLevel()==1){
            wc.rename.setEnabled(false);
            wc.upload.setEnabled(true);
            wc.delete.setEnabled(false);
            wc.moveUp.setEnabled(false);
            wc.download.setEnabled(false);
        }else{
            wc.rename.setEnabled(true);
            wc.upload.setEnabled(true);
            wc.delete.setEnabled(true);
            wc.moveUp.setEnabled(true);
            wc.download.setEnabled(false);
        }

        // A Thread can be started only once. cancelAndJoin stops the current one and leaves a new,
        // unstarted Thread over wc.dtc for start().
        cancelAndJoin();
        iGetListThread.start();
    }

    /**********************************************************
     * スレッドの中断処理
     **********************************************************/
    void cancelAndJoin(){

      // The four arrow-key bindings are read before cancelling. The parent input maps are cleared
      // during the join, and the bindings are then put back into the topmost map reached.
      InputMap m = this.jTree.getInputMap(JComponent.WHEN_FOCUSED);
      final KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
      final KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
      final KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
      final KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
      Object up_action = m.get(up);
      Object down_action = m.get(down);
      Object right_action = m.get(right);
      Object left_action = m.get(left);

     // On the first call no thread exists yet, so only a new one is created.
     if (iGetListThread != null){
          wc.dtc.setCancelFlag(true);
          wc.socketCancel();
          while (m.getParent() != null )
        {
            m = m.getParent();
            // Clearing the parent maps stops arrow-key navigation while the listing thread is
            // being joined.
            m.clear();
        }

          try {
            iGetListThread.join();
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
          m.put(up, up_action);
          m.put(down, down_action);
          m.put(right, right_action);
          m.put(left, left_action);
          iGetListThread = new Thread(wc.dtc);
      } else {
          iGetListThread = new Thread(wc.dtc);
      }

    // Reset here so that the next thread over wc.dtc starts uncancelled.
    wc.dtc.setCancelFlag(false);

    }
}
