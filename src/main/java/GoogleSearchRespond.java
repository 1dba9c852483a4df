import org.w3c.dom.Document;

/**
 * ＜インターフェース＞<br>
 * これは「GoogleSearchクラス」のコールバック用インターフェースファイルです。<br>
 * Google検索後、その結果をどのように利用するかはメインアプリ側で決めたい<br>
 * ので、下記の3つのコールバック情報を送付します。<br>
 * 1.検索結果としてのヒット数<br>
 * 2.検索キーワード<br>
 * 3.検索完了したDocument<br>
 */
public interface GoogleSearchRespond {
  /* 検索キーワードを送付 */
  public void keywords (String keywords);
  /* 検索結果のヒット数を送付 */
  public void hits (long hits);
  /* 検索完了したドキュメントを送付 */
  public void docs (Document docs);
}
