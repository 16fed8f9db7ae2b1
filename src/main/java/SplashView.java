/*
 * Builds the exam start screen: a fixed title row, a scrolling middle section with instructions,
 * name and id fields, an honor-code checkbox and the exam code, and a footer. Pressing Start
 * checks each input, derives a key from the exam code, loads the encrypted exam data with it, and
 * passes the data with a three-line identity string to ExamController.startExam. The close button
 * in the title row ends the process. The instance is the action handler for both buttons, and
 * handle tells them apart by comparing the event source with the stored startButton. getComponent
 * must run before any event, because it creates every field the handlers read.
 */
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class SplashView implements EventHandler<ActionEvent> {
    /**
     * Subtracted from MIDDLE_WIDTH for text that sits inside the scroll pane, giving a wrapping
     * width of 630 - 20 = 610 pixels instead of the 630 used outside it.
     */
    private static final int SCROLL_BAR_WIDTH = 20;
    private static final int VGAP = 20;
    private static final int MIDDLE_WIDTH = 630;
    private ExamController controller;
    private TextField lastNameField;
    private TextField firstNameField;
    private TextField sunetIdField;
    private CheckBox honorCodeCheckbox;
    private Text errorMessage;
    private PasswordField examCodeField;
    /**
     * Kept as a field only so that handle can recognise which button fired.
     */
    private Button startButton;

    public SplashView(ExamController controller) {
        this.controller = controller;
    }

    /**
     * Only startButton and the title-row close button register this handler. Any source other than
     * startButton is treated as the close button and exits the program.
     */
    public void handle(ActionEvent event) {
        if (event.getSource() == startButton) {
            startButtonPressed();
        } else {
            closeButtonPressed();
        }
    }

    /**
     * Loading happens only after every field passes isInputValid. If EncryptedData.fromFile
     * returns null, the message is shown and startExam is not called.
     */
    private void startButtonPressed() {
        if (isInputValid()) {
            String examCode = examCodeField.getText();
            String cryptoKey = getCryptoKeyFromCode(examCode);
            EncryptedData data = EncryptedData.fromFile(cryptoKey);
            // The identity string is built before the null check, but it is used only when the
            // data loaded.
            String studentIdStr = getStudentIdStr();
            if (data == null) {
                errorMessage.setText("Not able to load exam data. Ask a TA");
            } else {
                controller.startExam(data, studentIdStr);
            }
        }
    }

    /**
     * Ends the JVM at once with status 0, with no confirmation and no check for entered data.
     */
    private void closeButtonPressed() {
        System.exit(0);
    }

    /**
     * Produces one labelled line per field, each ending in a newline. For example, Doe, Jane and
     * jdoe give "Last:Doe\nFirst:Jane\nsunetId:jdoe\n". Field text is inserted exactly as typed.
     */
    private String getStudentIdStr() {
        String idString = "";
        idString += "Last:" + lastNameField.getText() + "\n";
        idString += "First:" + firstNameField.getText() + "\n";
        idString += "sunetId:" + sunetIdField.getText() + "\n";
        return idString;
    }

    private boolean isExamCodeValid(String examCode) {
        String cryptoKey = getCryptoKeyFromCode(examCode);
        return EncryptedData.isKeyCorrect(cryptoKey);
    }

    /**
     * Appends the suffix after a space and lowercases the result, so exam codes that differ only
     * in letter case yield the same key. This matches RestartView's exam-key derivation.
     */
    private String getCryptoKeyFromCode(String examCode) {
        examCode += " insects";
        examCode = examCode.toLowerCase();
        return examCode;
    }

    /**
     * The title and separator sit in the top region and the footer in the bottom region, outside
     * the scroll pane. Only the middle content scrolls, so those parts stay visible when the
     * window is short.
     */
    public BorderPane getComponent() {
        GridPane topGrid = new GridPane();
        topGrid.setMaxWidth(MIDDLE_WIDTH);
        topGrid.setVgap(VGAP);
        topGrid.add(makeTitleRow(), 0, 0);
        topGrid.add(makeSeparator(), 0, 1);

        GridPane middleGrid = new GridPane();
        // Capped at 580, narrower than the 630 used for the top and bottom grids that sit outside
        // the scroll pane.
        middleGrid.setMaxWidth(580);
        middleGrid.setVgap(VGAP);
        middleGrid.add(makeInstructions(), 0, 2);
        middleGrid.add(makeUsernamePane(), 0, 3);
        middleGrid.add(makeHonorCode(), 0, 4);
        middleGrid.add(makeHonorCodeInput(), 0, 5);
        middleGrid.add(makeBlueBookInstructions(), 0, 6);
        middleGrid.add(makeWarningInstructions(), 0, 7);
        middleGrid.add(makeCodeInput(), 0, 9);
        middleGrid.add(makeStartButton(), 0, 10);
        middleGrid.add(makeErrorMessage(), 0, 11);

        ScrollPane middleScroll = new ScrollPane(middleGrid);
        // Inline CSS paints the scroll pane background white.
        middleScroll.setStyle("-fx-background-color:white;");

        GridPane bottomGrid = new GridPane();
        bottomGrid.setMaxWidth(MIDDLE_WIDTH);
        bottomGrid.setVgap(VGAP);
        bottomGrid.setAlignment(Pos.CENTER);
        bottomGrid.add(makeSeparator(), 0, 0);
        bottomGrid.add(makeFooter(), 0, 1);

        BorderPane border = new BorderPane();
        border.setPadding(new Insets(25, 25, 25, 25));
        BorderPane middle = new BorderPane();
        middle.setMaxWidth(MIDDLE_WIDTH);
        middle.setCenter(middleScroll);
        middle.setBottom(bottomGrid);
        middle.setTop(topGrid);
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
        // Assigns the shared field that startButtonPressed and isInputValid write into. It starts
        // empty, so nothing red shows until the first failed attempt.
        errorMessage = new Text("");
        errorMessage.setFont(getFont());
        errorMessage.setWrappingWidth(MIDDLE_WIDTH - SCROLL_BAR_WIDTH);
        errorMessage.setTextAlignment(TextAlignment.CENTER);
        errorMessage.setFill(Color.RED);
        return errorMessage;
    }

    private BorderPane makeStartButton() {
        // Recreated and reassigned on each getComponent call, so handle compares the event source
        // against the most recently built button.
        startButton = new Button("Start Exam");
        startButton.setId("bigButton");
        startButton.setOnAction(this);
        BorderPane buttonPane = new BorderPane();
        GridPane buttonGrid = new GridPane();
        buttonGrid.setPrefWidth(200);
        buttonGrid.setAlignment(Pos.CENTER);

        HBox hbBtn = new HBox(10);
        hbBtn.setAlignment(Pos.BOTTOM_LEFT);
        hbBtn.getChildren().add(startButton);
        buttonGrid.add(hbBtn, 0, 0);
        buttonPane.setCenter(buttonGrid);
        return buttonPane;
    }

    private Text makeBlueBookInstructions() {
        String instructions = "Press the \"Start\" button when the instructor says" +
                " that you can begin. Once you start the exam, you can not exit until you submit. " +
                "If your computer stops working during the exam, go talk to a TA immediately.";
        Text blueBookInstructions = new Text(instructions);
        blueBookInstructions.setWrappingWidth(MIDDLE_WIDTH - SCROLL_BAR_WIDTH);
        blueBookInstructions.setFont(getFont());
        blueBookInstructions.setTextAlignment(TextAlignment.JUSTIFY);
        return blueBookInstructions;
    }

    private Text makeWarningInstructions() {
        String instructions = "This program will record if a screenshot is taken, or if you switch away from the application. "+
                "In addition, we record every time the program is opened with the password, in order to detect any abnormal activity. " +
                "If you open the program with the password more than once, then you MUST send an email to the Head TA explaining why you did so.";
        Text warningInstructions = new Text(instructions);
        warningInstructions.setWrappingWidth(MIDDLE_WIDTH - SCROLL_BAR_WIDTH);
        warningInstructions.setFont(getFont());
        warningInstructions.setFill(Color.RED);
        warningInstructions.setTextAlignment(TextAlignment.JUSTIFY);
        return warningInstructions;
    }

    private BorderPane makeCodeInput() {
        BorderPane codeInput = new BorderPane();
        GridPane codeInputPane = new GridPane();
        codeInputPane.setPrefWidth(200);
        codeInputPane.setAlignment(Pos.CENTER);
        codeInputPane.setHgap(10);
        codeInputPane.setVgap(10);
        codeInput.setCenter(codeInputPane);

        Label codeLabel = new Label("Exam code:");
        codeLabel.setFont(getFont());
        codeInputPane.add(codeLabel, 0, 0);
        examCodeField = new PasswordField();
        examCodeField.setFont(getFont());
        codeInputPane.add(examCodeField, 1, 0);
        return codeInput;
    }

    private HBox makeTitleRow() {
        // Children are placed in order: logo, left spacer, title, right spacer, close button. Both
        // spacers grow with the same SOMETIMES priority, so spare width is split between them and
        // the title stays between the logo and the close button.
        HBox titleRow = new HBox(10);
        titleRow.setPrefWidth(MIDDLE_WIDTH);
        titleRow.setAlignment(Pos.CENTER);
        Text title = new Text("CS106B Final Exam");
        title.setFont(Font.font("Arial", FontWeight.NORMAL, 36));
        ImageView logoView = new ImageView("file:logo.png");
        logoView.setFitHeight(100);
        logoView.setFitWidth(100);

        Button closeButton = new Button("×");
        closeButton.setId("closeButton");
        // The same handler as the start button. handle sends this button to closeButtonPressed
        // because its source is not startButton.
        closeButton.setOnAction(this);
        
        Pane spacerLeft = new Pane();
        Pane spacerRight = new Pane();
        HBox.setHgrow(spacerLeft, Priority.SOMETIMES);
        HBox.setHgrow(spacerRight, Priority.SOMETIMES);

        titleRow.getChildren().addAll(logoView);
        titleRow.getChildren().add(spacerLeft);
        titleRow.getChildren().add(title);
        titleRow.getChildren().add(spacerRight);
        titleRow.getChildren().add(closeButton);
        return titleRow;
    }

    private Text makeHonorCode() {
        String honorCodeStr = "I accept the letter and spirit of the honor code. "
                + "I’ve neither given nor received aid on this exam.";
        Text honorCodeText = new Text(honorCodeStr);
        honorCodeText.setWrappingWidth(MIDDLE_WIDTH - SCROLL_BAR_WIDTH);
        honorCodeText.setFont(getFont());
        honorCodeText.setTextAlignment(TextAlignment.JUSTIFY);
        return honorCodeText;
    }

    /**
     * Whole-number hours are printed without a decimal part. For example, 3.0 has no fractional
     * remainder and becomes "3", while a value such as 2.5 would fall through to "2.5".
     */
    private String getHoursString() {
        double hours = 3.0;
        if (hours - ((int) hours) == 0) {
            return "" + ((int) hours);
        }
        return hours + "";
    }

    private Text makeInstructions() {
        String hours = getHoursString();
        // The hours text from getHoursString is spliced into the sentence near its end.
        String instructionsStr = "This is a closed-note, close-book exam. "
                + "You may not use any internet devices. You are allowed a " +
                "1-page, back-and-front sheet of notes for the exam as well as a reference " +
                "sheet which will be provided to you. You will be graded on functionality—but " +
                "good style saves time and helps graders understand what you were " +
                "attempting. You do not need to include any libraries. " +
                "You have " + hours + " hours. We hope this exam is an exciting journey.";
        Text instructions = new Text(instructionsStr);
        instructions.setWrappingWidth(MIDDLE_WIDTH - SCROLL_BAR_WIDTH);
        instructions.setFont(getFont());
        instructions.setTextAlignment(TextAlignment.JUSTIFY);
        return instructions;
    }

    private BorderPane makeHonorCodeInput() {
        BorderPane honorCodeInput = new BorderPane();
        GridPane honorCodePane = new GridPane();
        honorCodePane.setPrefWidth(200);
        honorCodePane.setAlignment(Pos.CENTER);
        honorCodePane.setHgap(10);
        honorCodeInput.setCenter(honorCodePane);

        Label acceptance = new Label("I accept the honor code.");
        acceptance.setFont(getFont());
        // Only isInputValid reads this checkbox; starting is refused while it is unchecked.
        honorCodeCheckbox = new CheckBox();
        honorCodePane.add(honorCodeCheckbox, 0, 0);
        honorCodePane.add(acceptance, 1, 0);
        return honorCodeInput;
    }

    private BorderPane makeUsernamePane() {
        BorderPane nameInput = new BorderPane();
        GridPane namePane = new GridPane();
        namePane.setPrefWidth(200);
        namePane.setAlignment(Pos.CENTER);
        namePane.setHgap(10);
        namePane.setVgap(10);
        nameInput.setCenter(namePane);

        Label lastName = new Label("Last Name:");
        lastName.setFont(getFont());
        namePane.add(lastName, 0, 0);
        lastNameField = new TextField();
        namePane.add(lastNameField, 1, 0);

        Label firstName = new Label("First Name:");
        firstName.setFont(getFont());
        namePane.add(firstName, 0, 1);
        firstNameField = new TextField();
        namePane.add(firstNameField, 1, 1);

        Label sunetId = new Label("SunetId (eg jdoe):");
        sunetId.setFont(getFont());
        namePane.add(sunetId, 0, 2);
        sunetIdField = new TextField();
        namePane.add(sunetIdField, 1, 2);

        firstNameField.setFont(getFont());
        lastNameField.setFont(getFont());
        sunetIdField.setFont(getFont());
        return nameInput;
    }

    private Font getFont() {
        return Font.font("Arial", FontWeight.NORMAL, 18);
    }

    /**
     * The checks run top to bottom and the first failure sets its message and returns false. The
     * name fields must be non-empty, and the id must be non-empty and start with a letter. The
     * checkbox must be ticked, and the exam code must be present and correct.
     */
    private boolean isInputValid() {
        if (lastNameField.getText().isEmpty()) {
            errorMessage.setText("Please enter a last name.");
            return false;
        }

        if (firstNameField.getText().isEmpty()) {
            errorMessage.setText("Please enter a first name.");
            return false;
        }

        String sunetId = sunetIdField.getText();
        if (sunetId.isEmpty()) {
            errorMessage.setText("Please enter a sunetId");
            return false;
        }

        // Safe to read index 0 here because the empty case already returned above. Only the first
        // character is tested: "1abc" is rejected, while "jdoe" and "j-1" both pass.
        if (!Character.isAlphabetic(sunetId.charAt(0))) {
            errorMessage.setText("Please enter a valid sunetId, which is your axess username.");
            return false;
        }

        if (!honorCodeCheckbox.isSelected()) {
            errorMessage.setText("You must accept the honor code in order to take the exam.");
            return false;
        }

        String examCode = examCodeField.getText();
        // A blank code gets its own message before isExamCodeValid runs, so a student who has not
        // yet received the code is not told the code is incorrect.
        if (examCode.isEmpty()) {
            errorMessage.setText("Your exam code will be given to you just before the exam starts.");
            return false;
        }
        if (!isExamCodeValid(examCode)) {
            errorMessage.setText("Incorrect exam code. Your exam code will be given to you just before the exam starts.");
            return false;
        }
        return true;
    }
}
