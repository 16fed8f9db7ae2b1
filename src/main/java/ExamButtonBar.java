/*
 * Builds the exam's top bar, with a logo on the left, one button per problem id plus a done button
 * in the center, and battery and time labels on the right. The bar is its own click handler. Each
 * click moves the red selection border to the clicked button and tells the ExamController to show
 * that problem or the done view. getComponent must run before the setters or handle, because it
 * creates the buttons and labels they touch. setBattery and setTimeLeft post their label updates
 * with Platform.runLater, so they can be called from outside the JavaFX thread.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ExamButtonBar implements EventHandler<ActionEvent> {
   
   /**
    * Serves both as the done button's label and as the text handle compares against to tell it
    * apart from problem buttons, so a problem id equal to this text would be routed to
    * switchToDone.
    */
   private static final String DONE_COMMAND = "I'm Done";
   private static final int FONT_SIZE = 14;

   private ExamController controller;
   private List<String> buttonNames;
   /**
    * Maps each button's label to its button. getComponent fills it, and handle walks it to clear
    * every border.
    */
   private TreeMap<String, Button> buttonMap;
   
   private Label batteryLabel;
   private Label timeLabel;
   private HBox infoBox;
   
   /**
    * Copies the ids in the given order, which sets the on-screen order of problem buttons. A
    * duplicate id gets two buttons, but only the later one stays in buttonMap.
    */
   public ExamButtonBar(ExamController book, List<String> problemIds) {
      buttonNames = new ArrayList<String>();
      buttonMap = new TreeMap<String, Button>();
      controller = book;

      for (String key : problemIds) {
         buttonNames.add(key);
      }
   }

   public Node getComponent() {
      // make a button bar for the top of the display
      FlowPane middleFlow = new FlowPane(10, 0);
      middleFlow.setPrefHeight(60);
      middleFlow.setMinHeight(60);
      middleFlow.setPadding(new Insets(0, 0, 0, 0));
      middleFlow.setAlignment(Pos.CENTER);
      middleFlow.setHgap(10);
      
      // add a button for each button name
      for (String key : buttonNames) {
         Button problemButton = new Button(key);
         problemButton.setOnAction(this);
         middleFlow.getChildren().add(problemButton);
         problemButton.setStyle("-fx-border-color: #000000; -fx-border-width: 0px;");
         buttonMap.put(key, problemButton);
      }
      // The first key in the TreeMap's sorted order starts out selected, and that may not be the
      // first button shown: ids "q2","q1" show q2 first but select q1. An empty id list makes
      // firstKey throw NoSuchElementException.
      buttonMap.get(buttonMap.firstKey()).setId("selected");
      buttonMap.get(buttonMap.firstKey()).setStyle("-fx-border-color: #ff0000; -fx-border-width: 5px;");

      Button doneButton = new Button(DONE_COMMAND);
      doneButton.setOnAction(this);
      middleFlow.getChildren().add(doneButton);
      // Stored with the problem buttons so that handle also clears its border when another button
      // is picked.
      buttonMap.put(DONE_COMMAND, doneButton);
      
      

      // add info elements to right
      infoBox = new HBox(15);
      infoBox.setPadding(new Insets(0, 10, 0, 0));
      infoBox.setAlignment(Pos.CENTER_RIGHT);
      batteryLabel = new Label("--%");
      infoBox.getChildren().add(batteryLabel);
      Label space = new Label("|");
      space.setFont(getFont());
      infoBox.getChildren().add(space);
      timeLabel = new Label("");
      timeLabel.setFont(getFont());
      infoBox.getChildren().add(timeLabel);

      // create logo
      HBox logoBox = new HBox(15);
      logoBox.setAlignment(Pos.CENTER_LEFT);
      // Loads logo.png through a file: URL, resolved against the working directory.
      ImageView logoView = new ImageView("file:logo.png");
      Label title = new Label("CS106B");
      title.setFont(Font.font("Arial", FontWeight.NORMAL, 18));
      logoView.setFitHeight(50);
      logoView.setFitWidth(50);
      logoBox.setPadding(new Insets(5, 0, 5, 10));
      logoBox.getChildren().add(logoView);
      logoBox.getChildren().add(title);
      
      

      BorderPane layout = new BorderPane();
      layout.setCenter(middleFlow);
      layout.setRight(infoBox);
      layout.setLeft(logoBox);
      return layout;
   }
   
   private Font getFont() {
      return Font.font("Arial", FontWeight.NORMAL, FONT_SIZE);
   }

   public void setBattery(final double batteryPct) {
      Platform.runLater(new Runnable() {
         // the text must be updated on the JavaFX thread
         @Override
         public void run() {
            // Rounds to a whole percent, so 87.6 shows as "Battery  88%".
            int batteryInt = (int) Math.round(batteryPct);
            batteryLabel.setText("Battery  " + batteryInt + "%");
         }
      });
   }
   
   public void setTimeLeft(final long remainingMs) {
      Platform.runLater(new Runnable() {
         @Override
         public void run() {
            double remainingSeconds = remainingMs / 1000.0;
            // Below two minutes the time text turns red and the info box gets a cyan fill. Nothing
            // resets these, so they stay once set.
            if (remainingSeconds < 120) {
               timeLabel.setTextFill(Color.RED);
               infoBox.setBackground(new Background(
                  new BackgroundFill(Color.CYAN, CornerRadii.EMPTY, Insets.EMPTY)));
            }
            // Minutes are rounded to the nearest whole minute, then split into hours and minutes:
            // 5,430,000 ms is 5430 s, which is 90.5 min, rounds to 91, and shows 1:31. Negative
            // times clamp to 0:00.
            int remainingMins = (int)Math.round(remainingSeconds / 60.0);
            int remainingHours = 0;
            remainingMins = Math.max(remainingMins, 0);
            // convert mins to hours:mins
            while (remainingMins >= 60) {
               remainingMins -= 60;
               remainingHours++;
            }
            String minsStr = (remainingMins < 10 ? "0" : "") + remainingMins;
            String timeStr = remainingHours + ":" + minsStr;
            timeLabel.setText("Time left  " + timeStr);
         }
      });
   }

   @Override
   public void handle(ActionEvent event) {
      // clear all other button borders and set border for current button
      for (String buttonName : buttonMap.keySet()) {
         Button button = buttonMap.get(buttonName);
         button.setId("");
         button.setStyle("-fx-border-color: #000000; -fx-border-width: 0px;");
      }
      
      Button source = (Button)event.getSource();
      source.setId("selected");
      source.setStyle("-fx-border-color: #ff0000; -fx-border-width: 5px;");

      // switch problem
      String cmd = source.getText();
      if (cmd.equals(DONE_COMMAND)) {
         controller.switchToDone();
      } else {
         controller.switchToProblem(cmd);
      }
   }


}
