/*
 * Builds a restart screen with two password fields. When its button is pressed, it checks both
 * codes, uses them to open the encrypted exam data and the encrypted backup of work in progress,
 * and hands both to the CrashRecovery controller. getComponent must run before any action event,
 * because it creates the fields, the error text and the button that the handler reads. The
 * instance itself is registered as the button's action handler. Each typed code becomes a key by
 * appending a fixed suffix and lowercasing, and a failed check or load is shown in the red error
 * text rather than thrown.
 */
import java.util.TreeMap;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class RestartView implements EventHandler<ActionEvent> {
    private static final int MIDDLE_WIDTH = 600;
    /**
     * Receives the loaded exam data and backup map through restartExam once both codes pass.
     */
    private CrashRecovery controller;
    /**
     * Created by makeCodeInput and null until getComponent runs, so the handler depends on the
     * component having been built first.
     */
    private PasswordField examKeyField;
    private PasswordField rebootKeyField;
    /**
     * Created by makeErrorMessage with empty text. Every failure path overwrites it, so only the
     * most recent problem is ever shown.
     */
    private Text errorMessage;

    public RestartView(CrashRecovery controller) {
        this.controller = controller;
    }

    /**
     * Only the restart button registers this handler. The code checks both inputs first, and only
     * then derives the keys again and loads from disk, so a wrong code never reaches the file
     * loaders.
     */
    public void handle(ActionEvent event) {
        if (isInputValid()) {
            // Get exam crypto and load encrypted data
            String examCode = examKeyField.getText();
            // Rebuilds the same key that isExamCodeValid already accepted, so the key that is
            // checked and the key that is loaded always match.
            String cryptoKey = getCryptoKeyFromCode(examCode);
            EncryptedData data = EncryptedData.fromFile(cryptoKey);

            // Get reboot crypto and load encrypted backup
            String restartCode = rebootKeyField.getText();
            String restartKey = getRebootKeyFromCode(restartCode);
            TreeMap<String, String> workInProgress = EncryptedBackup.fromFile(restartKey);

            // Only a null exam-data result stops the restart; the backup map goes to restartExam
            // exactly as EncryptedBackup.fromFile returned it.
            if (data == null) {
                errorMessage.setText("Not able to load exam data. Ask a TA");
            } else {
                controller.restartExam(data, workInProgress);
            }
        }
    }

    /**
     * The result comes entirely from EncryptedData.isKeyCorrect applied to the derived key. The
     * raw typed code is never compared directly.
     */
    private boolean isExamCodeValid(String examCode) {
        String cryptoKey = getCryptoKeyFromCode(examCode);
        return EncryptedData.isKeyCorrect(cryptoKey);
    }

    private boolean isRebootCodeValid(String rebootCode) {
        String cryptoKey = getRebootKeyFromCode(rebootCode);
        return EncryptedBackup.isKeyCorrect(cryptoKey);
    }

    /**
     * Appends the suffix with no separator and then lowercases the whole string. For example,
     * "XY7" and "xy7" produce the same key, which is "xy7" followed by the lowercased suffix.
     */
    private String getRebootKeyFromCode(String rebootCode) {
        rebootCode += "please";
        rebootCode = rebootCode.toLowerCase();
        return rebootCode;
    }

    /**
     * Same derivation as SplashView.getCryptoKeyFromCode, but with a space before the suffix, so
     * one exam code opens the same exam data on both screens.
     */
    private String getCryptoKeyFromCode(String examCode) {
        examCode += " insects";
        examCode = examCode.toLowerCase();
        return examCode;
    }

    /**
     * Each call builds fresh nodes and reassigns the input, button and error fields, so the
     * handler always reads whichever component was built last.
     */
    public BorderPane getComponent() {
        GridPane middleGrid = new GridPane();
        middleGrid.setMaxWidth(MIDDLE_WIDTH);
        middleGrid.setVgap(20);
        middleGrid.add(makeTitleRow(), 0, 0);
        middleGrid.add(makeSeparator(), 0, 1);
        middleGrid.add(makeBlueBookInstructions(), 0, 6);
        middleGrid.add(makeCodeInput(), 0, 7);
        middleGrid.add(makeStartButton(), 0, 8);
        middleGrid.add(makeErrorMessage(), 0, 9);

        GridPane bottomGrid = new GridPane();
        bottomGrid.setMaxWidth(MIDDLE_WIDTH);
        bottomGrid.setVgap(20);
        bottomGrid.setAlignment(Pos.CENTER);
        bottomGrid.add(makeSeparator(), 0, 0);
        bottomGrid.add(makeFooter(), 0, 1);

        // The outer pane adds 25 pixels of padding on every side. The inner pane caps the content
        // at MIDDLE_WIDTH and pins the separator and footer to its bottom.
        BorderPane border = new BorderPane();
        border.setPadding(new Insets(25, 25, 25, 25));
        BorderPane middle = new BorderPane();
        middle.setMaxWidth(MIDDLE_WIDTH);
        middle.setCenter(middleGrid);
        middle.setBottom(bottomGrid);
        border.setCenter(middle);
        return border;
    }

    private Text makeFooter() {
        Text footer = new Text("© BlueBook by Jordan Avery. This product is a beta release.");
        footer.setWrappingWidth(MIDDLE_WIDTH);
        footer.setFill(Color.LIGHTGRAY);
        footer.setFont(getFont());
        footer.setTextAlignment(TextAlignment.LEFT);
        return footer;
    }

    private Separator makeSeparator() {
        Separator separator = new Separator();
        separator.setMinWidth(MIDDLE_WIDTH);
        return separator;
    }

    private Text makeErrorMessage() {
        // Assigns the shared field as a side effect, so the handler and isInputValid can write
        // messages into the node that is on screen.
        errorMessage = new Text("");
        errorMessage.setWrappingWidth(MIDDLE_WIDTH);
        errorMessage.setFont(getFont());
        errorMessage.setTextAlignment(TextAlignment.CENTER);
        errorMessage.setFill(Color.RED);
        return errorMessage;
    }

    private BorderPane makeStartButton() {
        Button restartButton = new Button("Restart Exam");
        restartButton.setId("bigButton");
        // Routes this button's clicks to handle on this same object.
        restartButton.setOnAction(this);
        BorderPane buttonPane = new BorderPane();
        GridPane buttonGrid = new GridPane();
        buttonGrid.setPrefWidth(200);
        buttonGrid.setAlignment(Pos.CENTER);

        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_LEFT);
        hbBtn.getChildren().add(restartButton);
        buttonGrid.add(hbBtn, 0, 0);
        buttonPane.setCenter(buttonGrid);
        return buttonPane;
    }

    private Text makeBlueBookInstructions() {
        Text blueBookInstructions = new Text(
                "To get started again you are going to need a TA to input " +
                        "the restart key.");
        blueBookInstructions.setWrappingWidth(MIDDLE_WIDTH);
        blueBookInstructions.setFont(getFont());
        blueBookInstructions.setTextAlignment(TextAlignment.JUSTIFY);
        return blueBookInstructions;
    }

    private GridPane makeTitleRow() {
        GridPane titleRow = new GridPane();
        Text title = new Text("Exam Restarter");
        title.setFont(Font.font("Arial", FontWeight.NORMAL, 36));
        // The "file:" URL is resolved against the process's working directory, so the logo appears
        // only when logo.png sits there.
        ImageView logoView = new ImageView("file:logo.png");
        logoView.setFitHeight(100);
        logoView.setFitWidth(100);
        titleRow.setHgap(10);
        titleRow.add(logoView, 0, 0, 1, 1);
        titleRow.add(title, 1, 0, 2, 1);
        return titleRow;
    }

    private BorderPane makeCodeInput() {
        BorderPane codeInput = new BorderPane();
        GridPane codePane = new GridPane();
        codePane.setPrefWidth(200);
        codePane.setAlignment(Pos.CENTER);
        codePane.setHgap(10);
        codePane.setVgap(10);
        codeInput.setCenter(codePane);

        Label examKeyLabel = new Label("Exam Key:");
        examKeyLabel.setFont(getFont());
        codePane.add(examKeyLabel, 0, 0);
        examKeyField = new PasswordField();
        codePane.add(examKeyField, 1, 0);

        Label rebootKeyLabel = new Label("Reboot Key:");
        rebootKeyLabel.setFont(getFont());
        codePane.add(rebootKeyLabel, 0, 1);
        rebootKeyField = new PasswordField();
        codePane.add(rebootKeyField, 1, 1);

        rebootKeyField.setFont(getFont());
        examKeyField.setFont(getFont());
        return codeInput;
    }

    /**
     * Creates a new 18-point Arial font on every call instead of sharing one instance.
     */
    private Font getFont() {
        return Font.font("Arial", FontWeight.NORMAL, 18);
    }

    /**
     * Runs the checks in order and stops at the first failure, writing its message and returning
     * false. The emptiness checks come first so that a blank field gets a prompt instead of an
     * "incorrect code" message.
     */
    private boolean isInputValid() {
        if (examKeyField.getText().isEmpty()) {
            errorMessage.setText("Ask a TA for the exam code.");
            return false;
        }
        if (rebootKeyField.getText().isEmpty()) {
            errorMessage.setText("Have a TA input the reboot key.");
            return false;
        }

        String examCode = examKeyField.getText();
        if (!isExamCodeValid(examCode)) {
            errorMessage.setText("Incorrect exam code. Ask a TA for help.");
            return false;
        }
        String rebootCode = rebootKeyField.getText();
        if (!isRebootCodeValid(rebootCode)) {
            errorMessage.setText("Incorrect reboot code. Ask a TA for help.");
            return false;
        }
        return true;
    }
}
