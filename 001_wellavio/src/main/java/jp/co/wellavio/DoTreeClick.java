/*
 * Runs on a worker thread to load the listing for the node selected in WebApplication.jTree. It
 * shows a one-row placeholder table, builds a relative path from the tree path and fetches the XML
 * listing, retrying when the reply is empty. It then adds the child directories to the tree and
 * shows the files in the table, but only if the same node is still selected. State is shared
 * through WebApplication statics (progress bar, tree, table, doFlg, rootData) and the static
 * tmpData. Another thread stops a run with setCancelFlag(true), and the run returns at its next
 * check without resetting the progress bar or doFlg.
 */
package jp.co.wellavio;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DoTreeClick implements Runnable{

    /**
     * Static, so the last listing loaded by any instance is what the end of run puts into the
     * table.
     */
    static Object[][] tmpData = null;
    protected boolean iCancelFlag;
     
    /**
     * Called from another thread; run polls the flag between its steps.
     */
    public void setCancelFlag(boolean aCancelFlag) {  
      iCancelFlag = aCancelFlag;
    }
     
    public final boolean getCancelFlag() {
         return iCancelFlag;
    }
     
    public DoTreeClick() {
      iCancelFlag = false;
    }
    
    public int count=0;
    
    public void run(){
       String NasPath = "";
       WebApplication.progress.setIndeterminate(true);
       //Blockingに
       for (int i = 0; i < 20; i++) {
            // Twenty 12 ms sleeps give a window of about 240 ms in which a cancel ends the run
            // before any table or network work.
            try {
              Thread.sleep(12);
            } catch (InterruptedException e1) {
              // An interrupt here is only printed, and the loop goes on.
              e1.printStackTrace();
            }
          if (getCancelFlag() == true) {
            return;
          } 
       } 

       // Taken once and compared with the selection again at the end, so a result for a node the
       // user has since left is not written to the table.
       DefaultMutableTreeNode node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();

       ClassLoader cl = WebApplication.object.getClass().getClassLoader();
       Icon n_icon = new ImageIcon(cl.getResource("jp/co/wellavio/image_n.gif"));
       // Placeholder row shown while loading: icon, empty name, 0 and an empty string.
       Object[][] rowData = new Object[1][4];
       rowData[0][0] = n_icon;
       rowData[0][1] = "";
       rowData[0][2] = 0;
       rowData[0][3] = "";

       WebApplication.jTable = WebApplication.tableWrite(rowData); 
       WebApplication.jScrollPane1.setViewportView(WebApplication.jTable); 

        // Skips element 0 (the root) and adds each later element followed by "/". For example, a
        // path of [root, a, b] gives "a/b/".
        for (int i=1 ; i < WebApplication.getPath(WebApplication.getTreePath()).length ; i++ ){
            NasPath = NasPath.concat(WebApplication.getPath(WebApplication.getTreePath())[i]);
            NasPath = NasPath.concat("/");   
        }

        if (WebApplication.rootDataLoaded == true) {
            try {
            BufferedInputStream bis = WebApplication.getXmlDocument(WebApplication.getURLEnc(NasPath));                
                if(getCancelFlag() == true){
                  return;
                }
                //成功応答がなかった場合(読み取るデータがなかった場合)は再度読み取り→40回なので最大20秒
                if(bis == null || bis.available() == 0){
                  if(getCancelFlag() == true){
                    return;
                  }else{

                  for (int i = 0; i < 40; i++) {
                      if(getCancelFlag() == true){
                        return;
                      }
                     // available() of 0 counts as "no data", so a stream whose bytes have not
                     // arrived yet is treated as empty and retried as well.
                     bis = WebApplication.getXmlDocument(WebApplication.getURLEnc(NasPath));
               
                     if(bis == null || bis.available() == 0)
                      //読み取れなかったら待ってから再試行
                      {Thread.sleep(500);}
               
                     else{
                       break;
                       }
                    }
                     
                  // After 40 tries, a null stream is reported as error 001 and an empty one as
                  // error 000. Both return without clearing doFlg.
                  if(bis == null){
                      WebApplication.progress.setIndeterminate(false);
                      WebApplication.showWarningDialog("通信エラーが発生しました。(エラー001)\r\n"
                      + "いったんログアウトし、再度ログインしてから操作を行ってください。");
                      return;
                   }else if(bis.available() == 0){
                      WebApplication.progress.setIndeterminate(false);
                      WebApplication.showWarningDialog("通信エラーが発生しました。(エラー000)\r\n"
                      + "いったんログアウトし、再度ログインしてから操作を行ってください。");
                      return;
                   }
                 }
                }
               
                Document tdoc = WebApplication.parseXmlDocument(bis);
                Element root = tdoc.getDocumentElement(); 
                String result = root.getAttribute("result");
                // The result attribute must be an integer. A missing attribute gives "", and
                // parseInt then throws NumberFormatException, which none of the catches below
                // handles.
                int tmp = Integer.parseInt(result);
               
                // A nonzero result only shows a message. Processing goes on with the same
                // document.
                if (tmp != 0) {
                  SIGTreeMouseListener.showErrMess(tmp);
                }
              
                  if(getCancelFlag() == true){
                    return;
                 } 

                 // A path of length 1 is the root itself, so its shares become the table rows and
                 // the tree is left unchanged.
                 if (WebApplication.getPath(WebApplication.getTreePath()).length != 1){
                     if(node != null) {
                         // This local shadows the count field. Existing children are removed and
                         // the model reloaded first, so a repeated click does not add duplicate
                         // directory nodes.
                         int count = node.getChildCount();
                         DefaultTreeModel model = (DefaultTreeModel)WebApplication.jTree.getModel();
                         //dir以外のリストの読出し
                         if (count == 0) {
                            addNodeTree(tdoc,model,node);
                         }else {
                              node.removeAllChildren();
                              model.reload(node);
                              addNodeTree(tdoc,model,node);
                         }
                         tmpData = WebApplication.getObjectList(tdoc);
                     }
                 }else{//最上位ノードの場合
                     if(node != null) {
                         tmpData = WebApplication.getDirList(tdoc,"share");
                     }
                 }
            } catch (ParserConfigurationException e) {
                  // Only printed. The run then goes on to the final display step with whatever
                  // tmpData already holds.
                  e.printStackTrace();
            } catch (SocketException e) {
              // When cancelled, the exception is dropped, and the cancel check after the try ends
              // the run.
              if(!getCancelFlag()){
                 try {
                  // Pauses 300 ms before the retry.
                  Thread.sleep(300);
                } catch (InterruptedException e1) {
                  e1.printStackTrace();
                }
                WebApplication.progress.setIndeterminate(false);
                // count is an instance field kept across the recursive retries. More than 30
                // socket failures in a row end with error 002. It is reset to 0 after a run that
                // gets through. The retry runs the rest of the listing itself, so this run ends.
                count++;
                if(count > 30){
                  WebApplication.showWarningDialog("通信エラーが発生しました。(エラー002)\r\n"
                   + "いったんログアウトし、再度ログインしてから操作を行ってください。");
                  WebApplication.doFlg = false;
                  return;
                } else{
                  // Each retry adds a stack frame, so at most 30 retries nest inside the first
                  // run.
                  run();
                  return;
                }
              }
            } catch (IOException e) {
            e.printStackTrace();
            WebApplication.progress.setIndeterminate(false);
            WebApplication.showWarningDialog("通信エラーが発生しました。(エラー005)\r\n"
               + "いったんログアウトし、再度ログインしてから操作を行ってください。");
            WebApplication.doFlg = false;
            return;
          } catch (SAXException e) {
                  e.printStackTrace();
                  WebApplication.progress.setIndeterminate(false);
                  WebApplication.showWarningDialog("通信エラーが発生しました。(エラー003)\r\n"
                     + "いったんログアウトし、再度ログインしてから操作を行ってください。");
                  WebApplication.doFlg = false;
                  return;
            } catch (InterruptedException e) {
                  e.printStackTrace();
                  // Restores the interrupt status so the check just below ends the run.
                  Thread.currentThread().interrupt();
            }
           if (Thread.currentThread().isInterrupted() == true) {
                  return;
            } else{
                  count=0;
            }
       }else{//メインログイン時
            // The first run after login uses the already-loaded WebApplication.doc and sets
            // rootDataLoaded, so later runs fetch from the server.
            tmpData = WebApplication.getDirList(WebApplication.doc,"share");
            // Keeps the share list loaded at login in rootData.
            WebApplication.rootData = tmpData;
            WebApplication.rootDataLoaded = true;
       }       
       
       DefaultMutableTreeNode current_node = (DefaultMutableTreeNode) WebApplication.jTree.getLastSelectedPathComponent();
       //キャンセル処理チェック
       if(getCancelFlag() == true){
         return;
       }
       
       // node is null when nothing was selected at the start, and then the table keeps the
       // placeholder.
       if (node != null && node.equals(current_node)){
            rowData = tmpData;
            WebApplication.jTable = WebApplication.tableWrite(rowData);
            WebApplication.jScrollPane1.setViewportView(WebApplication.jTable); 
       }
       WebApplication.progress.setIndeterminate(false);
       WebApplication.doFlg = false;
       WebApplication.moveFocus();
    }
     
    /**
     * ツリーにdirを追加するメソッド
     */
    private void addNodeTree(Document tdoc,DefaultTreeModel model,DefaultMutableTreeNode node){
        // Column 1 of each row is the directory name, used as the user object of a new node
        // appended at the end of node's children in list order.
        Object[][] dirname =  WebApplication.getDirList(tdoc,"dir");
            if(dirname.length != 0) {
                    DefaultMutableTreeNode newNode = null;
                    for(int i=0; i < dirname.length ; i++){
                       newNode =   new DefaultMutableTreeNode(dirname[i][1]);
                       model.insertNodeInto(newNode, node, node.getChildCount());
                    }
                   // The flag is consumed here: one collapse suppresses the scroll only once, then
                   // resets.
                   if(WebApplication.selectionCollapsed){
                     WebApplication.selectionCollapsed=false;
                     return;
                   }else{
                   //ツリーを開く
                   TreeNode[] nodes = model.getPathToRoot(newNode);
                   TreePath path = new TreePath(nodes);
                   WebApplication.jTree.scrollPathToVisible(path);
                 }
           }
    }
    
    /**
     * Reads every zip entry and writes their bytes into one buffer, so a zip with several entries
     * yields their contents back to back. Closing a ByteArrayOutputStream has no effect, so later
     * entries still append. Closing zis also closes the stream passed in.
     */
    static BufferedInputStream processUnZip(BufferedInputStream bis) throws IOException{
        ZipInputStream zis = new ZipInputStream(bis);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        while ((zis.getNextEntry())!=null){
            byte[] buf = new byte[10240];
            int size = 0;
            while ((size=zis.read(buf))!=-1){
                bout.write(buf,0,size);
            }
            bout.close();
            zis.closeEntry();
        }
        zis.close();
      InputStream in = new ByteArrayInputStream(bout.toByteArray());
      return new BufferedInputStream(in);
    }

}
