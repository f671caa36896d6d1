package jp.co.wellavio;

/**
* RemoteLink Exceptionクラス
*
*/
public class SIGException extends Exception {

  private static final long serialVersionUID = -8309808059786692155L;

  /**
   * エラーメッセージ
  */
  public String errMsg;

  /**
   * コンストラクタ
   *
   * @param msg エラーメッセージ
   */
  SIGException(String msg) {
    // The message is kept only in errMsg. super() gets none, so getMessage() returns null.
    super();
    this.errMsg = msg;
  }
}
