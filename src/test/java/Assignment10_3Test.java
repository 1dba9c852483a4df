/*
 * Tests drive the search-strikeout game and GoogleSearch on a live JavaFX thread, against a local
 * HTTP server that counts the corpus lines holding every query word. startServerAndFx runs once,
 * before any test: it writes the corpus, starts the server, points the JVM's HTTP proxy at it and
 * then boots the FX toolkit. Each test passes its checks through fx so they run on the FX thread.
 * It reads private members through field and compares images by file name through image.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The game and GoogleSearch on a real FX thread, searching through the JVM's proxy settings the
 * stand-in GoogleSearchServer, which counts the lines of a corpus written here.
 */
public class Assignment10_3Test {
  @BeforeAll
  static void startServerAndFx(@TempDir Path dir) throws Exception {
    // With case ignored, "red apple" matches the first two lines, giving 2 hits, and "apple"
    // matches those two plus the ten repeats, giving 12.
    Files.writeString(dir.resolve("corpus.txt"), "red apple pie\nRed Apple\n" + "apple\n".repeat(10) + "tree\n");
    int port;
    // Port 0 makes the OS choose a free port, which is read and then released so the server can
    // bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    GoogleSearchServer.main(new String[] {"" + port, dir.toString()});
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + port);
    // Platform.startup may only be called once per JVM, which is why it sits in @BeforeAll.
    Platform.startup(() -> {});
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    // get waits at most ten seconds and rethrows a failed assertion from the block, wrapped in an
    // ExecutionException, so the calling test fails.
    return t.get(10, TimeUnit.SECONDS);
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(o);
  }

  static String image(ImageView iv) {
    // The greedy match removes everything up to the last slash, so a URL ending in
    // "/images/11.png" becomes "11.png".
    return iv.getImage().getUrl().replaceAll(".*/", "");
  }

  static Assignment10_3 game() throws Exception {
    return fx(() -> {
      Assignment10_3 g = new Assignment10_3();
      g.start(new Stage());
      return g;
    });
  }

  @Test
  void startOpensWindowWithButtonAndNinePanels() throws Exception {
    Assignment10_3 g = game();
    fx(() -> {
      Button b = field(g, "googleit");
      Stage stage = (Stage) b.getScene().getWindow();
      assertTrue(stage.isShowing());
      assertEquals("Google検索ストラックアウト", stage.getTitle());
      assertEquals("残り15回", b.getText());
      assertEquals("google.png", image((ImageView) b.getGraphic()));
      Label[] panel = field(g, "panel");
      for (int i = 0; i < 9; i++) {
        assertEquals((i + 1) + ".png", image((ImageView) panel[i].getGraphic()));
        // Panels fill the 3x3 grid row by row, so index 4 sits at column 1, row 1.
        assertEquals(i % 3, GridPane.getColumnIndex(panel[i]));
        assertEquals(i / 3, GridPane.getRowIndex(panel[i]));
      }
      return null;
    });
  }

  @Test
  void googleSearchReportsKeywordsDocumentAndHits() throws Exception {
    BlockingQueue<Long> hits = new LinkedBlockingQueue<>();
    Object[] seen = new Object[2];
    GoogleSearch gs = fx(() -> {
      GoogleSearch s = new GoogleSearch();
      s.setHandler(new GoogleSearchRespond() {
        public void keywords(String kw) { seen[0] = kw; }
        public void hits(long n) { hits.add(n); }
        public void docs(Document doc) { seen[1] = doc; }
      });
      s.setKeywords("red apple");
      s.run();
      return s;
    });
    // Hits arrive only after the page finishes loading, so the test polls the queue instead of
    // checking right after run.
    assertEquals(2L, hits.poll(10, TimeUnit.SECONDS));
    assertEquals("red apple", seen[0]);
    assertNotNull(seen[1]);
    // A page without "resultStats", such as a consent page, reports 0 hits.
    fx(() -> {
      ((WebEngine) field(gs, "we")).loadContent("<p>consent</p>");
      return null;
    });
    assertEquals(0L, hits.poll(10, TimeUnit.SECONDS));
  }

  @Test
  void typedKeywordIsSearchedAndKnocksOutPanelOfItsDigits() throws Exception {
    Assignment10_3 g = game();
    Label result = field(g, "result");
    ImageView[] iv = field(g, "iv2panel");
    fx(() -> {
      TextField keyword = field(g, "keyword");
      keyword.setText("apple");
      Button b = field(g, "googleit");
      b.fire();
      assertEquals("残り14回", b.getText());
      assertEquals("「apple」で検索中・・・", result.getText());
      return null;
    });
    // Waits up to about ten seconds (100 tries of 100 ms) while the label still shows the
    // searching message, which begins with 「.
    for (int i = 0; i < 100 && fx(() -> result.getText().startsWith("「")); i++) {
      Thread.sleep(100);
    }
    fx(() -> {
      // 12 has two digits, so panel 2 is knocked out and shows 11.png.
      assertEquals(" 12件ヒットしました！ 「2番パネル打ち抜き！」", result.getText());
      assertEquals("11.png", image(iv[1]));
      return null;
    });
  }

  @Test
  void hitsFollowTheRulesAndAllNinePanelsEndTheGame() throws Exception {
    Assignment10_3 g = game();
    // Calling the game's handler directly feeds it hit counts without running a search.
    GoogleSearchRespond h = field(field(g, "gs"), "respond");
    Label result = field(g, "result");
    ImageView[] iv = field(g, "iv2panel");
    Button b = field(g, "googleit");
    fx(() -> {
      h.hits(0);
      assertTrue(result.getText().endsWith("「枠外～」"));
      h.hits(1_000_000_000L);
      assertTrue(result.getText().endsWith("「枠外～」"));
      // Each count has 1 to 9 digits and knocks out the panel numbered by its digit count. 0 and
      // 1,000,000,000 (ten digits) fall outside. The newest knockout shows 11.png and earlier ones
      // turn to 10.png.
      long[] edges = {9, 10, 999, 1000, 99_999, 100_000, 9_999_999, 10_000_000, 999_999_999};
      for (int i = 0; i < 9; i++) {
        assertFalse(b.isDisabled());
        h.hits(edges[i]);
        assertEquals("11.png", image(iv[i]));
        if (i > 0) {
          assertEquals("10.png", image(iv[i - 1]));
        }
      }
      assertTrue(result.getText().endsWith("「9番パネル打ち抜き！」★制覇★"));
      assertTrue(b.isDisabled());
      // 5 has one digit and panel 1 is already out, and the ★制覇★ mark stays after completion.
      h.hits(5);
      assertEquals(" 5件ヒットしました！ 「1番パネルはすでに・・・」★制覇★", result.getText());
      return null;
    });
  }

  @Test
  void fifteenSearchesEndTheGame() throws Exception {
    Assignment10_3 g = game();
    Button b = field(g, "googleit");
    fx(() -> {
      // Each press counts down from 15, so 14 presses leave the button enabled and the 15th
      // reaches 0 and disables it.
      for (int i = 0; i < 14; i++) {
        b.fire();
      }
      assertFalse(b.isDisabled());
      b.fire();
      assertEquals("残り0回", b.getText());
      assertTrue(b.isDisabled());
      return null;
    });
  }
}
