/*
 * Shows problem HTML in a WebView and supplies its images from memory. setImgData turns each image
 * into a base64 PNG data URL keyed by name. When a page finishes loading, each img tag whose src
 * matches a key gets that data URL instead. getComponent must run before setProblemHtml, since it
 * creates the WebView. setImgData must run before any page load, or the load listener throws.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLImageElement;

public class ProblemView {

   private WebView webView;
   private Map<String, String> imgDataUrls;
   
   /**
    * This constructor doesn't do much because we don't
    * have the images yet!
    */
   public ProblemView() {
      imgDataUrls = null;
   }
   
   /**
    * Once we have imageData, we can register it with the
    * ProblemView.
    */
	public void setImgData(TreeMap<String, BufferedImage> imageData) {
      // A fresh map replaces any earlier one, so images from a previous call are dropped.
      imgDataUrls = new TreeMap<String, String>();
      for (String k : imageData.keySet()) {
         String dataUrl = makeDataUrl(imageData.get(k));
         imgDataUrls.put(k, dataUrl);
      }
	}
   
   public BorderPane getComponent() {

      // Create rendering area
      webView = new WebView();
      
      // insert the image data whenever a page load changes state
      WebEngine webEngine = webView.getEngine();
      // The listener sees every load state change, but insertImages acts only on SUCCEEDED, once
      // the DOM is ready.
      webEngine.getLoadWorker().stateProperty()
         .addListener(new ChangeListener<Worker.State>() {

            @Override
            public void changed(ObservableValue<? extends Worker.State> ov, 
                                Worker.State oldState, Worker.State newState) {
                  insertImages(newState);
            }
         });

      // disable scroll bars
      Set<Node> scrollBars = webView.lookupAll(".scroll-bar");
      for (Node node : scrollBars) {
         if (node instanceof ScrollBar) {
            ScrollBar sBar = (ScrollBar) node;
            sBar.setDisable(true);
            // set this in case we ever do enable the scroll bars
            sBar.setUnitIncrement(.001);
            sBar.setBlockIncrement(.001);
         }
      }

      BorderPane area = new BorderPane();
      area.setCenter(webView);
      // The stylesheet is looked up as a class-path resource relative to this class. If it is
      // absent, getResource returns null and this line throws.
      webView.getEngine().setUserStyleSheetLocation(
         getClass().getResource("css/web.css").toExternalForm());

      return area;
   }
   
   private void insertImages(Worker.State newState) {
      
      // This check runs before the state test, so the first state change of any load throws when
      // no images are set.
      if (imgDataUrls == null) {
         throw new RuntimeException("Image source was not set before " + 
            "trying to load a webpage");
      }
      
      if (newState == Worker.State.SUCCEEDED) {

         Document doc = webView.getEngine().getDocument();

         // get a list of image elements
         NodeList nodeList = doc.getElementsByTagName("img");

         // inject data urls for img tags
         for (int i = 0; i < nodeList.getLength(); i++) {
            HTMLImageElement n = (HTMLImageElement) nodeList.item(i);
            String path = n.getSrc();
            // Matching uses the src text exactly as getSrc returns it, so a key must equal that
            // text. Unmatched images are only logged and keep their original src.
            if (imgDataUrls.containsKey(path)) {
               String dataUrl = imgDataUrls.get(path);
               n.setSrc(dataUrl);
            } else{
               System.out.println("Could not find img: " + path);
            }
         }
      }
   }

   private String makeDataUrl(BufferedImage image) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
         // If the write fails, the empty string is stored as that image's URL.
         ImageIO.write(image, "png", baos);
         String dataUrl = "data:image/png;base64," +
            DatatypeConverter.printBase64Binary(baos.toByteArray());
         return dataUrl;
      } catch (IOException e) {
         e.printStackTrace();
         return "";
      }
   }

	public void setProblemHtml(String html) {
      // loadContent starts an asynchronous load. Images are swapped in later by the state listener
      // set up in getComponent.
      webView.getEngine().loadContent(html);
	}

}
