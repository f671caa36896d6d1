/*
 * Starts the application on its own thread, but only after taking an exclusive lock on a fixed
 * file in the system temp directory; if that lock can't be had, the process exits quietly with
 * status 0. On success it builds the WebApplication, publishes it and a DoTreeClick through static
 * fields, and shows the main frame. It then runs the encoding check on the frame's base content
 * pane. The lock, its channel and its stream stay open for the life of the JVM, and a shutdown
 * hook releases and closes them and deletes the file.
 */
package jp.co.wellavio;

//アプリ起動スレッド(２重起動防止処理）
class AppStarter  implements Runnable	{
	public void run(){
		// The lock check runs before any window exists, so a second launch exits without showing
		// anything.
		boolean b = doubleCheck();
		if (! b) System.exit(0); // そっと終了
		WebApplication application = WebApplication.application = new WebApplication();
		WebApplication.dtc = new DoTreeClick();
		application.getJFrame().setVisible(true);
		WebApplication.object = this;
		WebApplication.doFlg = false;
		//文字コードをチェックし、UTFコードだったら文字コード選択画面に行く
		SIGEncodingChecker encodingChecker = new SIGEncodingChecker( application.getJFrame() , application.getJContentPane_base() );
		encodingChecker.checkStart();
	}

	/**
	 * Returns true only when tryLock actually gets the lock; a null lock (held by another process)
	 * or any exception gives false.
	 */
	private boolean doubleCheck()	{
	    try	        {
	        // Lockファイルのパスを設定する
	        String tmpDirName = System.getProperty("java.io.tmpdir");
	        final String tmpPath = new java.io.File(tmpDirName, "TMPWebAccessLock000").getPath();
	        // Lockファイルのストリームを取得する
	        final java.io.FileOutputStream fos =
	                new java.io.FileOutputStream(new java.io.File(tmpPath));
	        // Lockファイルのチャネルを取得する
			final java.nio.channels.FileChannel fc = fos.getChannel();
	        // ロックを試行する
            final java.nio.channels.FileLock lock = fc.tryLock();
	        // ロックを獲得したか判定する
            if (lock == null) {
	            // ロック獲得に失敗
	            return false;
	        }
	        // JavaVMの終了時にクローズ処理するフックを設定する
            Runtime.getRuntime().addShutdownHook(
                    new Thread()	{
                        public void run()	{
                            // Cleanup runs only while the lock is still valid; an IOException from
                            // release or a close skips the remaining closes and the file delete.
                            if (lock != null && lock.isValid())	    	                            {
                                try	      {
                                    lock.release();
                                    fc.close();
									fos.close();
                                    new java.io.File(tmpPath).delete();
                                }
                                catch (java.io.IOException e)  {
									e.printStackTrace();
								}
                            }
                        }
                    });
            return true;
        }
        catch (Exception e)  {
			e.printStackTrace();
		}
        return false;
    }
}
