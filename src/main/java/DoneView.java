/*
 * Builds the confirmation screen shown when the student chooses to finish: a title and one Finish
 * Exam button whose press calls the controller's endExam.
 */
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * DoneView
 * 
 * Prompts user to ensure that they are done with the exam and that they want to submit it
 * 
 */
public class DoneView implements EventHandler<ActionEvent> {

	private ExamController controller;
	private static final double MIDDLE_WIDTH = 500;

	private Label submitStatusLabel;
	private Text submitTitle;
	private Button submitButton;

	public DoneView(ExamController book) {
		this.controller = book;
	}

	/**
	 * Builds fresh nodes on every call and overwrites the fields, so each switchToDone gets a new
	 * screen.
	 */
	public BorderPane getComponent() {
		VBox middleLayout = new VBox(10);
		middleLayout.setAlignment(Pos.CENTER);
		middleLayout.setPadding(new Insets(25, 25, 25, 25));

		submitTitle = new Text("Press this button to end your exam.");
		submitTitle.setFont(Font.font("Tahoma", FontWeight.NORMAL, 24));
		middleLayout.getChildren().add(submitTitle);


		submitButton = new Button("Finish Exam");
		// The id lets the stylesheet style this button through an id selector.
		submitButton.setId("bigButton");
		submitButton.setOnAction(this);
		middleLayout.getChildren().add(submitButton);

		BorderPane middle = new BorderPane();
		// Caps the width at 500 pixels so the content stays narrow inside the main pane.
		middle.setMaxWidth(MIDDLE_WIDTH);
		middle.setCenter(middleLayout);
		return middle;
	}

	@Override
	public void handle(ActionEvent event) {
		controller.endExam();	
	}

}
