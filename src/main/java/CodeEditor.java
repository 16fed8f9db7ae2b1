import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.text.Font;

/**
 * One problem's answer: a plain text area in a monospaced font, starting with the starter code.
 * ProblemCodeSplit keeps one per problem, so the text survives switching problems.
 */
public class CodeEditor {

   private TextArea textArea;

   public CodeEditor(String code) {
      textArea = new TextArea(code);
      // Monospaced so code indentation lines up.
      textArea.setFont(Font.font("Monospaced", Constants.EDITOR_FONT_SIZE));
   }

   /**
    * Always the same node, so the text stays when it is shown again.
    */
   public Node getEditorView() {
      return textArea;
   }

   /**
    * The live text, with every edit so far.
    */
   public String getCode() {
      return textArea.getText();
   }

}
