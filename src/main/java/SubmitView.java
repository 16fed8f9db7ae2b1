import com.jcraft.jsch.JSchException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Displays view that allows student to put in afs credentials to submit their answers.
 */
public class SubmitView implements EventHandler<ActionEvent> {

    private static final double MIDDLE_WIDTH = 500.0;

    private ExamController controller;

    private Label submitStatusLabel;
    private Text submitTitle;
    private Button submitButton;
    private TextField userTextField;
    private PasswordField passwordField;

    /**
     * Creates view using the book to delegate actions to.
     * @param book book to carry out actions
     */
    public SubmitView(ExamController book) {
        this.controller = book;
    }

    /**
     * Gets a component (pane) to represent this view.
     * @return pane that represents this view
     */
    public BorderPane getComponent() {
        VBox middleLayout = new VBox(10);
        middleLayout.setAlignment(Pos.CENTER);
        middleLayout.setPadding(new Insets(25,25,25,25));

        // Top
        submitTitle = new Text("Your answers have been packaged\nand are ready to submit.");
        submitTitle.setTextAlignment(TextAlignment.CENTER);
        submitTitle.setFont(Font.font("Arial", FontWeight.NORMAL, 24));
        middleLayout.getChildren().add(submitTitle);

        GridPane submitGrid = new GridPane();
        submitGrid.setAlignment(Pos.CENTER);
        submitGrid.setHgap(10);
        submitGrid.setVgap(10);

        Label userName = new Label("SunetId:");
        userName.setFont(getFont());
        submitGrid.add(userName, 0, 1);

        userTextField = new TextField();
        userTextField.setFont(getFont());
        submitGrid.add(userTextField, 1, 1);

        Label pw = new Label("Password:");
        pw.setFont(getFont());
        submitGrid.add(pw, 0, 2);

        passwordField = new PasswordField();
        passwordField.setFont(getFont());
        submitGrid.add(passwordField, 1, 2);

        middleLayout.getChildren().add(submitGrid);

        submitButton = new Button("Submit");
        submitButton.setId("bigButton");
        // This view handles its own button; handle() tells Submit from Exit by the button's text.
        submitButton.setOnAction(this);
        middleLayout.getChildren().add(submitButton);

        submitStatusLabel = new Label(".");
        submitStatusLabel.setFont(getFont());
        middleLayout.getChildren().add(submitStatusLabel);

        BorderPane middle = new BorderPane();
        // Caps the form at 500 pixels wide.
        middle.setMaxWidth(MIDDLE_WIDTH);
        middle.setCenter(middleLayout);

        return middle;
    }

    /**
     * Gets default font to use in this view.
     * @return default font to use
     */
    private Font getFont() {
        return Font.font("Arial", FontWeight.NORMAL, 18);
    }

    /**
     * Attempts to submit when button is clicked. If button is "Exit" then just exit application.
     * @param event button clicked
     */
    public void handle(ActionEvent event) {
        // The button text is the state. It reads "Submit" until a successful submit, then
        // switchToSubmitSuccessScene changes it to "Exit". Any text other than "Submit" exits.
        if (submitButton.getText().equals("Submit")) {
            submit();
        }
        else {
            // Ends the whole JVM with status 0, not just this view.
            System.exit(0);
        }
    }

    /**
     * Attempts to submit and displays success or failure messages and switches scenes appropriately.
     */
    private void submit() {
        System.out.println("Submit!");

        submitStatusLabel.setText("Submitting...");

        String username = userTextField.getText();
        String password = passwordField.getText();

        // Either connects successfully and submits or shows error
        try {
            BlueBookIO.submitToAFS(username, password);
            switchToSubmitSuccessScene();
        }
        catch (JSchException e) {
            // Failures are told apart only by the start of the exception message. Host-lookup and
            // socket errors both get the same offline message.
            if (e.getMessage().startsWith("java.net.UnknownHostException")) {
                submitStatusLabel.setText("Can't submit. Not connected to the internet.");
            }
            else if (e.getMessage().startsWith("java.net.SocketException")) {
                submitStatusLabel.setText("Can't submit. Not connected to the internet.");
            }
            else if (e.getMessage().startsWith("Auth fail")) {
                submitStatusLabel.setText("Incorrect sunetid or password. Try again.");
            }
            else {
                // Any other failure shows the raw exception message to the student.
                submitStatusLabel.setText(e.getMessage());
            }
            // Red is set for every failure; only the success path sets the colour back to black.
            submitStatusLabel.setTextFill(Color.RED);
        }
    }

    /**
     * Switches to submit success scene. Makes button say "Exit" and tells student their submission was successful.
     */
    private void switchToSubmitSuccessScene() {
        submitStatusLabel.setText("Exam submitted.");
        submitStatusLabel.setTextFill(Color.BLACK);
        submitButton.setText("Exit");
        // After success the credential fields are locked and the button only exits, so a second
        // submit cannot start from this view.
        userTextField.setDisable(true);
        passwordField.setDisable(true);
        submitTitle.setText("Thank you.");
    }

}
