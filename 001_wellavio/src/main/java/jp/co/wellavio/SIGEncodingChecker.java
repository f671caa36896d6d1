/*
 * On macOS, when the Java runtime reads as 1.7 or later and neither LANG nor LC_CTYPE is exactly
 * ja_JP.UTF-8, checkStart asks the user to confirm and then runs a helper jar. That jar is bundled
 * as a class resource and is copied into java.io.tmpdir. It runs with java -jar, either under sudo
 * -S using a password taken from a modal dialog, or without sudo when os.version contains 10.7.
 * After the tool exits with 0, "launchctl setenv LANG ja_JP.UTF-8" is started and the JVM exits.
 * If sudo rejects the password, the user can choose that launchctl step alone.
 */
package jp.co.wellavio;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
* RemoteLink環境設定クラス
*
*/
public class SIGEncodingChecker {

    /**
     * Resource name that copy() resolves relative to this class's package; the same name is used
     * for the copied file in java.io.tmpdir.
     */
    private final String TARGET_FILE = "WebAppSetEncoding.jar";
    private JFrame _parentFrame = null;
    private JPanel _parentPane = null;
    private JDialog _dialog = null;
    private JPasswordField _password = null;
    /**
     * Set only by checkStart and never reset. When true, no password dialog is shown and the tool
     * runs without sudo.
     */
    private boolean _isOSX10_7 = false;

    /**
     * frame owns and positions the password dialog; pane is the parent of every option pane shown
     * here.
     */
    public SIGEncodingChecker(JFrame frame ,JPanel pane) {
      _parentFrame = frame;
      _parentPane = pane;
    }

    /**
     * Entry point: all three environment checks run first, and nothing is shown unless every one
     * of them returns true.
     */
    public void checkStart() {
      boolean result1 = isMacOSX();

      boolean result2 = isMoreThanVersion7();

      boolean result3 = isNotUTF8Environment();

      if( result1 && result2 && result3 ) {
        int st = JOptionPane.showConfirmDialog(_parentPane, "\u3054\u5229\u7528\u306e\u7aef\u672b\u3067\u306f\u65e5\u672c\u8a9e\u306e\u30d5\u30a1\u30a4\u30eb\u540d\u304c\u6587\u5b57\u5316\u3051\u3059\u308b\u5834\u5408\u304c\u3054\u3056\u3044\u307e\u3059\u3002\n\u74b0\u5883\u8a2d\u5b9a\u3092\u8ffd\u52a0\u3057\u3066\u3082\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f", "\u78ba\u8a8d",JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        // YES_OPTION and OK_OPTION are both 0, so only Yes continues; No or closing the dialog
        // returns here.
        if( st != JOptionPane.OK_OPTION) {
          return;
        }

        // OS X のバージョンの取得
        String osVer = System.getProperty("os.version");
        osVer = osVer.toLowerCase();
        // Substring match, so "10.7.5" sets the flag as well as "10.7".
        if( osVer.indexOf("10.7") != -1 ) {
          _isOSX10_7 = true;
        }

        // A null password makes execEnvironmentSetting launch the jar without sudo.
        if( _isOSX10_7 ) {
          // PWダイアログを表示しない
          execEnvironmentSetting(null);
        } else {
          // Returns only once the modal dialog is disposed, by Cancel, by closing the window, or
          // never if the flow ends in System.exit.
          showPasswordDialog();
        }
      }
    }

    // OSX か判定
    private boolean isMacOSX() {
      String osname = System.getProperty("os.name");
      osname = osname.toLowerCase();
      // The name is lowercased first, so "Mac OS X" matches.
      return osname.startsWith("mac os x");
    }

    // java7か判定
    private boolean isMoreThanVersion7() {
      String verStr = System.getProperty("java.version");
      // The first two dot-separated parts are read as a decimal, e.g. "1.8.0_292" gives 1.8; a
      // single number such as "17" is read as it is. Any other form leaves version at 0.
      String[] verElms = verStr.split("\\.");
      double version = 0d;
      if(verElms.length > 2) {
          version = Double.valueOf(verElms[0] + "." + verElms[1]);
      } else if(verElms[0].matches("\\d+")) {
          version = Double.valueOf(verElms[0]);
      }

      // Example: "1.6.0_65" gives 1.6 and returns false; "1.7.0_80" gives 1.7 and "11.0.2" gives
      // 11.0, both true.
      if(version >= 1.7) {
          return true;
      } else {
          return false;
      }
    }

    // LANG / LC_CTYPE 環境変数の判定
    private boolean isNotUTF8Environment() {
      String lang = System.getenv("LANG");
      String lcctype = System.getenv("LC_CTYPE");

      // Exact, case-sensitive equality, so values such as "ja_JP.utf8" or "en_US.UTF-8" still
      // count as not UTF-8. One variable matching is enough to return false.
      if( (lang != null && lang.trim().length() != 0 && lang.equals("ja_JP.UTF-8"))
         || (lcctype != null && lcctype.trim().length() != 0 && lcctype.equals("ja_JP.UTF-8")) ) {
        return false;
      }

      return true;
    }

    /**
     * パスワード入力
     */
    private void showPasswordDialog() {

      JLabel description = new JLabel();
      description.setText("\u74b0\u5883\u8a2d\u5b9a\u3092\u8ffd\u52a0\u3057\u307e\u3059\u3002\u7ba1\u7406\u8005\u30e6\u30fc\u30b6\u3067\u30ed\u30b0\u30a4\u30f3\u3057\u3001\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
      description.setFont(new Font("Default", Font.PLAIN, 14));
      description.setHorizontalAlignment(JLabel.CENTER);
      description.setAlignmentX(JLabel.CENTER_ALIGNMENT);

      // Field so that both the Enter handler and the OK button read the same input.
      _password = new JPasswordField();
      _password.setFont(new Font("\uff2d\uff33 \u30b4\u30b7\u30c3\u30af", Font.BOLD, 16));
      _password.setColumns(1);
      _password.setAlignmentX(JPasswordField.CENTER_ALIGNMENT);
      _password.setMaximumSize(new Dimension(300, 30));
      _password.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ev) {
          int keyCode = ev.getKeyCode();

          if(keyCode == KeyEvent.VK_ENTER) {
            // Enter calls checkPassword directly on the event thread, whereas the OK button runs
            // it on a new thread.
            checkPassword(new String(_password.getPassword()));
          }
        }
      });

      JButton okBtn = new JButton("OK");
      okBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Running the check on its own thread keeps the event thread free while sudo runs and is
          // waited for.
          Thread thread = new Thread() {
              public void run() {
                checkPassword(new String(_password.getPassword()));
              }
            };
            thread.start();
        }
      });
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          Thread thread = new Thread() {
            public void run() {
              // Disposing the dialog ends the blocking setVisible(true) call below, and checkStart
              // then returns.
              _dialog.dispose();
            }
          };
          thread.start();
        }
      });

      JPanel btnPane = new JPanel();
      btnPane.setLayout( new BoxLayout( btnPane, BoxLayout.X_AXIS) );
      btnPane.add(okBtn);
      btnPane.add(Box.createRigidArea(new Dimension(30,0)));
      btnPane.add(cancelBtn);

      JPanel passwordPane = new JPanel();
      passwordPane.setLayout( new BoxLayout( passwordPane, BoxLayout.Y_AXIS) );
      passwordPane.add(Box.createRigidArea(new Dimension(0,20)));
      passwordPane.add(description);
      passwordPane.add(Box.createRigidArea(new Dimension(0,10)));
      passwordPane.add(_password);
      passwordPane.add(Box.createRigidArea(new Dimension(0,10)));
      passwordPane.add(btnPane);

      _dialog = new JDialog(_parentFrame);
      // Modal, so setVisible(true) at the end of this method blocks the caller until the dialog is
      // disposed.
      _dialog.setModal(true);

      _dialog.setResizable(false);
      _dialog.setLocationRelativeTo(_parentFrame);
      _dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Closing the window acts like Cancel.
      _dialog.addWindowListener(new WindowClosing());
      _dialog.setSize(600, 150);
      _dialog.setTitle("RemoteLink");
      _dialog.setContentPane(passwordPane);
      _dialog.setVisible(true);
    }

    /**
     * The password counts as valid when "sudo -S ls" exits with 0. With -S, sudo reads the
     * password from standard input.
     */
    private void checkPassword(String passStr) {

      boolean validPwd = false;

      ArrayList<String> commands = new ArrayList<String>();
      commands.add("sudo");
      commands.add("-S");
      commands.add("ls");

      ProcessBuilder pb = new ProcessBuilder(commands);
      try {
        Process process = pb.start();
        // パスワードは標準入力で渡す
        OutputStream stdin = process.getOutputStream();
        try {
          // The trailing newline ends the line that sudo reads; getBytes uses the platform default
          // charset.
          stdin.write((passStr + "\n").getBytes());
          stdin.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        // 子プロセスが終了するのを待つ
        process.waitFor();

        // exitValue is read only after waitFor has returned, so the process has already ended.
        int result = process.exitValue();
        if( result == 0 ) {
            validPwd = true;
        }

      } catch (IOException e) {
        // If sudo can't be started, or the wait is interrupted, validPwd stays false and the user
        // is offered the launchctl-only setting.
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if( validPwd ) {
        execEnvironmentSetting( passStr );
      } else {
        int st = JOptionPane.showConfirmDialog(_parentPane, "\u5165\u529b\u3044\u305f\u3060\u3044\u305f\u30d1\u30b9\u30ef\u30fc\u30c9\u306b\u8aa4\u308a\u304c\u3042\u308b\u304b\u3001\u73fe\u5728\u306e\u30e6\u30fc\u30b6\u306f\u7ba1\u7406\u8005\u30e6\u30fc\u30b6\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002\n\u4e00\u6642\u7684\u306a\u74b0\u5883\u8a2d\u5b9a\u3092\u5b9f\u884c\u3057\u307e\u3059\u304b\uff1f", "\u8b66\u544a",JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        // Yes runs only the launchctl step; if that starts, execExit ends the JVM.
        if( st == JOptionPane.OK_OPTION ) {
          // 一時的な環境設定
          if( execOnMemoryEnvironmentSetting() ) {
            execExit();
          }
        }
      }

    }

    /**
     * A null or empty passStr runs the jar without sudo; any other value is written to "sudo -S"
     * on standard input.
     */
    private void execEnvironmentSetting(String passStr) {

      // 一旦削除
      delete();

      // jarの取得
      boolean copyResult = copy();
      // Any earlier jar was deleted just before copying, so when the copy succeeds the tool that
      // runs is the one just copied. A failed copy is reported here and nothing is launched.
      if( !copyResult ) {
        JOptionPane.showMessageDialog(_parentPane, "\u74b0\u5883\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u8a2d\u5b9a\u30c4\u30fc\u30eb\u306e\u30b3\u30d4\u30fc\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", "\u8b66\u544a", JOptionPane.ERROR_MESSAGE);
        return;
      }

      String exeFilePath = getExecPath();
      boolean toolExecSuccess = false;
      // -1 marks "no exit code obtained", meaning an empty path, a start failure or an
      // interruption. It selects the first of the two error messages below.
      int toolResult = -1;
      if( exeFilePath != null && exeFilePath.length() > 0 ) {
        ArrayList<String> commands = new ArrayList<String>();
        boolean usePassword = passStr != null && passStr.length() > 0;
        if( usePassword ) {
          commands.add("sudo");
          commands.add("-S");
          commands.add("java");
          commands.add("-jar");
          commands.add(exeFilePath);
        } else {
          // OS X 10.7 場合
          commands.add("java");
          commands.add("-jar");
          commands.add(exeFilePath);
        }

        ProcessBuilder toolPB = new ProcessBuilder(commands);
        try {
          // Uses the same password-on-stdin handshake as checkPassword when sudo is used.
          Process toolProcess = toolPB.start();
          if( usePassword ) {
            // パスワードは標準入力で渡す
            OutputStream toolStdin = toolProcess.getOutputStream();
            try {
              toolStdin.write((passStr + "\n").getBytes());
              toolStdin.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          // 子プロセスが終了するのを待つ
          toolProcess.waitFor();

          toolResult = toolProcess.exitValue();
          if(toolResult == 0 ) {
            toolExecSuccess = true;
          }

        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // The launchctl step, and then the exit, happen only after the tool has exited with 0.
      if(toolExecSuccess) {
        // 一時的な環境設定
        if( execOnMemoryEnvironmentSetting() ) {
          execExit();
        }
      } else {
        if(toolResult == -1) {
          JOptionPane.showMessageDialog(_parentPane, "\u74b0\u5883\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u8a2d\u5b9a\u306e\u66f8\u304d\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", "\u8b66\u544a", JOptionPane.ERROR_MESSAGE);
        } else {
          // Any nonzero exit code of the tool is shown in parentheses in the message.
          JOptionPane.showMessageDialog(_parentPane, "\u74b0\u5883\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u8a2d\u5b9a\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002(" + toolResult + ")", "\u8b66\u544a", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    /**
     * Returns true as soon as bash starts; the process is not waited for and its exit status is
     * not read.
     */
    private boolean execOnMemoryEnvironmentSetting() {
      boolean shellExecSuccess = false;

      ProcessBuilder shellPB = new ProcessBuilder("/bin/bash", "-c", "launchctl setenv LANG ja_JP.UTF-8");
      try {
        shellPB.start();
        shellExecSuccess = true;
      } catch (IOException e) {
        e.printStackTrace();
      }

      if( !shellExecSuccess ) {
        JOptionPane.showMessageDialog(_parentPane, "\u74b0\u5883\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u8a2d\u5b9a\u304c\u5909\u66f4\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002", "\u8b66\u544a", JOptionPane.ERROR_MESSAGE);
      }

      return shellExecSuccess;
    }

    /**
     * Shows a final message, then System.exit(0) ends the whole JVM, so callers never continue
     * past this call.
     */
    private void execExit() {
      JOptionPane.showMessageDialog(_parentPane, "\u74b0\u5883\u8a2d\u5b9a\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002\n\nOK\u30dc\u30bf\u30f3\u3092\u30af\u30ea\u30c3\u30af\u3057RemoteLink\u3092\u7d42\u4e86\u3057\u305f\u5f8c\u3001\n\u4e0b\u8a18\u624b\u9806\u3092\u53c2\u8003\u306b\u518d\u5ea6RemoteLink\u3092\u8d77\u52d5\u3057\u3066\u4e0b\u3055\u3044\u3002\n\n1. Web \u30d6\u30e9\u30a6\u30b6\u30fc\u3067\u6b21\u306e\u30ea\u30e2\u30fc\u30c8\u30ea\u30f3\u30af\u30b9\u30bf\u30fc\u30c8\u30da\u30fc\u30b8\u3092\u958b\u304d\u307e\u3059\u3002\n" + "http://remotelink.example/" + "\n2. \u30ea\u30e2\u30fc\u30c8\u30ea\u30f3\u30af\u30b9\u30bf\u30fc\u30c8\u30da\u30fc\u30b8\u306e[\u30ea\u30e2\u30fc\u30c8\u30a2\u30af\u30bb\u30b9]\u30dc\u30bf\u30f3\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u4e0b\u3055\u3044\u3002\n", "RemoteLink", JOptionPane.INFORMATION_MESSAGE);
      System.exit(0);
    }

    /**
     * Example: with java.io.tmpdir = /tmp this gives /tmp/WebAppSetEncoding.jar. delete, copy and
     * the launch all use this one path.
     */
    private String getExecPath() {
      String filePath = null;
      try {
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        String tmpDirPath = tmpDir.getAbsolutePath();
        filePath = new File(tmpDirPath, TARGET_FILE).getPath();
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      return filePath;
    }

    /**
     * Null only when getExecPath gave null or an empty path.
     */
    private File getExecFile() {
      File targetFile = null;
      String filePath = getExecPath();
      if(filePath != null && filePath.length() > 0) {
        targetFile = new File(filePath);
      }

      return targetFile;
    }

    /**
     * Streams the resource to the temp file in 5 KB chunks. Returns false for a null target, a
     * missing resource or an IOException while copying; a failure while closing is only printed.
     */
    private boolean copy() {
      boolean result = true;

      // 対象jarファイル
      File targetFile = getExecFile();
      if( targetFile == null ) {
        return false;
      }

      //jar内のファイルから引用のためURLを取得
      URL url = this.getClass().getResource(TARGET_FILE);
      if (url == null) {
        result = false;
      } else {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
          byte []buffer = new byte[5*1024];
          inputStream = url.openStream();
          outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

          int length=0;
          while((length=inputStream.read(buffer)) != -1){
            outputStream.write(buffer ,0 ,length);
          }
          // Flushed in the try so that write errors set result to false before the quiet close in
          // finally.
          outputStream.flush();
        } catch (IOException e) {
          e.printStackTrace();
          result = false;
        }finally {
          if(inputStream !=null){
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if(outputStream !=null){
            try {
              outputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }

      return result;
    }

    /**
     * 設定ツールのjarファイルを削除する
     */
    private void delete() {
      // 対象jarファイル
      File targetFile = getExecFile();
      if(targetFile != null) {
        try {
          // File.delete returns false rather than throwing for a missing file, so an absent jar
          // passes silently.
          targetFile.delete();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Registered on the password dialog and disposes it, as Cancel does.
     */
    class WindowClosing extends WindowAdapter {
      public void windowClosing(WindowEvent e){
        // Cancel ボタンと同じとする
        _dialog.dispose();
      }
    }

}
