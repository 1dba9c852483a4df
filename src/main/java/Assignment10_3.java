/*
 * Runs a JavaFX game window in which each button press searches the typed keyword through
 * GoogleSearch, and the hit count reported back knocks out one of nine numbered panels chosen by
 * how many digits the count has. The button handler spends one of 15 tries and starts a search,
 * and the result comes back later through GoogleHandler.hits. Both paths share the remainder
 * counter, the label and the per-panel arrays. The button is disabled when the tries run out or
 * when all nine panels have been struck.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.w3c.dom.Document;

/**
 * 単語を検索エンジン「Google」で検索し、ヒット件数でパネルを落とすゲーム
 */
public class Assignment10_3 extends Application {
  private TextField keyword;
  /**
   * Searches left, set to 15 in start and lowered once per button press.
   */
  private int remainder;
  private Button googleit;
  private Label result;
  /**
   * These three arrays run in parallel with length 9, and index i belongs to panel i+1;
   * hit2panel[i] becomes true once that panel has been struck.
   */
  private Label[] panel;
  private ImageView[] iv2panel;
  private boolean[] hit2panel;
  // 変数宣言：Google検索をするオブジェクト
  private GoogleSearch gs;

  /*
   * 関数名 : start() 動作概略 : GUI部品の取り付け GUI起動直後に１回だけ自動で呼び出される
   */
  public void start(Stage stage) {
    //-------------------------------- Google検索のための準備
    //// キーワードの入力欄（TextField）の新規作成
    this.keyword = new TextField();
    this.keyword.setPromptText("検索キーワードを入力しましょう");
    this.keyword.setPrefWidth(200.0);
    //// 残り回数の件数＆Google検索ボタンの新規作成　アイコンをつけた
    this.remainder = 15;
    String overview = "残り" + this.remainder + "回";
    this.googleit = new Button(overview);
    this.googleit.setGraphic(new ImageView("google.png"));
    this.googleit.setPrefWidth(95.0);
    //// 検索ヒット件数を表示する文字欄（Label）の作成
    this.result = new Label("（検索ヒット件数を表示します）");
    this.result.setTextFill(Color.DIMGREY);
    this.result.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
    this.result.setPrefWidth(300.0);
    //// キーワード検索があたったかどうかを表す９つのパネルを作成
    this.panel = new Label[9];
    this.hit2panel = new boolean[9];
    this.iv2panel = new ImageView[9];
    for (int i = 0; i < 9; i++) {
      this.panel[i] = new Label();
      this.hit2panel[i] = false; 
      // Panel images are loaded as "1.png" to "9.png" by position.
      this.iv2panel[i] = new ImageView((i+1) + ".png");
      this.panel[i].setGraphic(this.iv2panel[i]);
    }
    //// 規定枚数パネルと当たり外れ数のガイダンス
    Label guidance =new Label("★パネルの落とし方★\n10のn-1乗以上かつ10のn乗未満のヒット数でn番落下\n〔例〕ヒット数1から9で1番パネルが落下");
    guidance.setTextFill(Color.BROWN);

    //-------------------------------- イベントハンドラの設定
    //// GoogleSearchクラスのオブジェクトの生成
    this.gs = new GoogleSearch();
    //// イベントセット：Google検索ボタンを押すと新しい結果表示を開始する
    MyEventHandler eh2gsb = new MyEventHandler();
    this.googleit.addEventHandler(ActionEvent.ANY, eh2gsb);
    //// GoogleSearchクラスにハンドラを設定：非同期のコールバックイベントの処理に相当
    GoogleHandler gh = new GoogleHandler();
    // Without a handler GoogleSearch skips its callbacks, so this must be set before the first
    // search.
    this.gs.setHandler(gh);

    //-------------------------------- とりあえずGoogle検索のための決められたレイアウトに配置だけしておく
    // ヨコ一列に検索窓・ボタンを並べる
    HBox h = new HBox();
    ObservableList<Node> children = h.getChildren();
    children.add(this.keyword);
    children.add(this.googleit);
    h.setBackground(null);
    h.setSpacing(5.0);
    // 格子状にパネルを配置
    GridPane gp = new GridPane();
    for (int i = 0; i < 9; i++) {
      // Fills a 3x3 grid row by row, so for example i=5 gives column 2, row 1, which is panel 6.
      gp.add(this.panel[i], i % 3, i / 3);
    }
    gp.setBackground(null);
    //// たて一列にインターフェイス部品が並ぶように追加
    VBox v = new VBox();
    ObservableList<Node> vchildren = v.getChildren();
    vchildren.add(h);
    vchildren.add(guidance);
    vchildren.add(gp);
    vchildren.add(this.result);
    v.setBackground(null);
    v.setPadding(new Insets(5));
    v.setSpacing(5.0);
    // シーンをGUIに設置する
    Scene scene = new Scene(v);
    scene.setFill(Color.GOLD);
    stage.setScene(scene);
    stage.setTitle("Google検索ストラックアウト");
    stage.setResizable(false);
    stage.sizeToScene();
    // シーンを表示して起動する
    stage.show();
  }

  /*-----------------------------------------------------------------
    private class MyEventHandler implements EventHandler<ActionEvent>
   動作概略 : Google検索ボタンが押されたときに呼び出される動作
  -----------------------------------------------------------------*/
  private class MyEventHandler implements EventHandler<ActionEvent> {
    public void handle(ActionEvent e) {
      // イベント発生時の処理：メッセージ表示
      remainder--;
      googleit.setText("残り" + remainder + "回");
      // Google検索を実行
      gs.setKeywords(keyword.getText());
      gs.run();
      // This is written after run() because the load returns at once, and hits() later replaces
      // this text.
      result.setText("「"+keyword.getText()+"」で検索中・・・");
      // 残り回数が0回になったとき
      if(remainder==0) {
        googleit.setDisable(true);
      }
    }
  }

  /*
   * プライベートクラス：Google検索のコールバックに応じて動作する処理
   */
  private class GoogleHandler implements GoogleSearchRespond {
    // オーバーライド：キーワドを知らせてきたときの処理（今回はダミー）
    public void keywords(String kw) {
    }

    // オーバーライド：ヒット件数を知らせてきたときの処理
    public void hits(long nmbr) {
      result.setText(" " + nmbr + "件ヒットしました！");
      //--------- 当たり済みのパネルの画像を切り替え
      for (int i=0; i<9; i++) {
        // Panels struck in earlier rounds switch to "10.png", so only the newest hit keeps
        // "11.png".
        if (hit2panel[i]) {
          iv2panel[i].setImage(new Image("10.png"));
        }
      }
      //--------- 取得したヒット件数でパネル落とし
      // ヒット数の桁数に対応するパネルを白化
      int index = (int)Math.log10(nmbr);
      if (index<0||index>8) {
        result.setText(result.getText()+" 「枠外～」");
      } else {
        // 未ヒットかすでにヒット済かを表示
        if (!hit2panel[index]) {
          result.setText(result.getText()+" 「"+(index+1)+"番パネル打ち抜き！」");
        } else {
          result.setText(result.getText()+" 「"+(index+1)+"番パネルはすでに・・・」");
        }
        // 指定のパネルを白化ののち、パズル完成かチェックして完成後の処理を実施
        hit2panel[index] = true;
        iv2panel[index].setImage(new Image("11.png"));
        // 完成済か否かをチェック
        int i;
        // The loop stops at the first unstruck panel, so i reaches 9 only when every flag is true.
        for (i=0; i<9; i++) {
          if (hit2panel[i] ==false) {
            break; // 未完成なので完成チェックを終了する
          }
        }
        // iが９なら完成済を意味するのでしかるべき後処理を実施
        if (i==9) {
          // 制覇おめでとうのメッセージを表示
          result.setText(result.getText()+"★制覇★");
          // This ends the game even if searches remain.
          googleit.setDisable(true);
        }
      }
     }

    // オーバーライド：HTML Documentを知らせてきたときの処理（今回はダミー）
    public void docs(Document doc) {
    }
  }

  /*
   * 関数名 : main() 動作概略 : GUIアプリとして起動
   */
  public static void main(String[] args) {
    // Creates the Application instance and calls start on the JavaFX thread.
    launch(args);
  }
}
