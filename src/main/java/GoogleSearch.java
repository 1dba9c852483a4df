import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WebEngineでGoogle検索を行い、結果を"GoogleSearchRespond"に通知するクラス
 */
public class GoogleSearch {
  private WebEngine we;
  private GoogleSearchRespond respond;
  private String keywords;
  
  public GoogleSearch () {
    we = new WebEngine();
    // 変数respondの設定（コンストラクタの"respond=null"は省略可）
    respond = null;
    // 変数keywordsの設定と初期化 
    keywords = null;
    //-------------------------------- イベント発生時の処理（非同期処理）の設定
    // WebEngineのワーカーにリスナーを登録
    we.getLoadWorker().stateProperty().addListener(new LoadStateListener());
  }
  
  /*
    publicメソッド："GoogleSearchRespond"を設定
  */
  public void setHandler (GoogleSearchRespond aHandler) {
    respond = aHandler;
  }
  /*
    publicメソッド："GoogleSearchRespond"を削除
  */
  public void removeHandler () {
    respond = null;
  }
  /*
    publicメソッド："Google検索のキーワード"を設定
  */
  public void setKeywords (String kws) {
    keywords = kws;
  }
  /*
    publicメソッド："Google検索のキーワード"を削除
  */
  public void removetKeywords() {
    keywords = null;
  }

  /*
    publicメソッド："Google検索"を開始
  */
  public void run () {
    // キーワードはURLエンコードしてクエリに埋め込む
    String q = String.valueOf(keywords);
    // When no keywords were set, String.valueOf turns null into the text "null", which is then
    // searched.
    try {
      // URLEncoder writes a space as '+', so "a b" becomes q=a+b.
      q = URLEncoder.encode(q, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8は常に利用可能
    }
    // load returns at once; the hit count arrives later through LoadStateListener.
    we.load("http://www.google.co.jp/search?q="+q);
  }

  //-------------------------------- リスナークラスの作成
  /*
    内部クラス："WebEngineのWorkerのstateの変化を監視するリスナ"
    動作概略：
      1. 読み込み完了ののちDocumentを取得
      2. "resultStats"の文字列を解析
      3. ヒット件数をLong型で返す。
  */
  class LoadStateListener implements ChangeListener<Worker.State> {
    @Override
    public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, 
                                                           Worker.State newState) {
      // Workerの状態がSUCCEEDEDになったときの処理
      // （返すべきものを一通り揃えてから呼ぶべき処理を実行）
      if (newState==Worker.State.SUCCEEDED) {
        Document doc = we.getDocument();
        Element stats = doc.getElementById("resultStats");
        String cont = stats==null ? "" : stats.getTextContent();
        String[] splited = cont.split(" ");
        String h = "0";
        // The text is split on spaces: with two words the count is the first, with three the
        // second. Commas are removed, so "1,230" becomes 1230; any other word count, or a page
        // without "resultStats", reports 0 hits.
        if (splited.length==2) {
          h = splited[0].replaceAll(",","");
        } else if (splited.length==3) {
          h = splited[1].replaceAll(",","");
        }
        // サーチ結果の返答先を通知
        if (respond!=null) {
          respond.keywords(keywords);
          respond.docs(doc);
          respond.hits(Long.parseLong(h));
        }
      }
    }
  }
}
