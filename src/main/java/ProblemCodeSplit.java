/*
 * Holds the exam's main area: a split pane with the problem's HTML on the left and that problem's
 * code editor on the right. initialize must run first, building one CodeEditor per starter-code
 * id. getComponent builds the panes once and caches them. setProblem then swaps both sides to the
 * given id, and getCode reads an editor's current text. Because editors are kept per id, edits
 * survive switching problems.
 */
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;

public class ProblemCodeSplit {

   private ProblemView problemView;
   
   private Map<String, CodeEditor> codeEditors;
   private Map<String, String> problemHtml;
   private SplitPane cachedComponent;
   private BorderPane rightPane;

   public ProblemCodeSplit() {
      codeEditors = null;
      problemHtml = null;
      cachedComponent = null;
      rightPane = null;
      problemView = new ProblemView();
   }

   public void initialize(Map<String, String> problemHtml, 
                          TreeMap<String, String> starterCode) {
      codeEditors = new TreeMap<String, CodeEditor>();
      this.problemHtml = problemHtml;
      for (String id : starterCode.keySet()) {
         String code = starterCode.get(id);
         codeEditors.put(id, new CodeEditor(code));
      }
   }

   /**
    * Every call after the first returns the same SplitPane, so the panes are built only once.
    */
   public SplitPane getComponent() {
      if (cachedComponent != null) {
         return cachedComponent;
      }

      BorderPane leftPane = problemView.getComponent();
      rightPane = new BorderPane();
      leftPane.setMinWidth(400);
      rightPane.setMinWidth(400);

      // create split section
      SplitPane splitPane = new SplitPane();
      splitPane.getItems().addAll(leftPane, rightPane);
      cachedComponent = splitPane;
      return splitPane;
   }

   public void setProblem(String problemId) {
      // switch editor to new problem
      rightPane.setCenter(codeEditors.get(problemId).getEditorView());
      problemView.setProblemHtml(problemHtml.get(problemId));
   }

   public String getCode(String problemId) {
      // return code on rhs
      CodeEditor curr = codeEditors.get(problemId);
      return curr.getCode();
   }

	public void setImgData(TreeMap<String, BufferedImage> imageData) {
		problemView.setImgData(imageData);
	}

}
