import java.awt.Adjustable;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;

/** This class implements a text field with support for colored text. It
 * is optimized for the special needs of a chat client.
 * <BR>
 * The view of the text pane always scrolls automatically to the end when
 * new lines are added <i>as long as</i> no mousecklick changed the
 * cursor position. if the cursor position was changed, the logPane
 * scrolls automaticall to NOT destroy the users textselection for
 * copying.
 *
 */
public final class LogPane extends JScrollPane implements ActionListener, AdjustmentListener, MouseListener, DocumentListener {

  private Document document;
  /**
   * A new value below this one means the user scrolled up.
   */
  private int lastScrollValue = 0;
  private Adjustable scrollBar;
  /**
   * While true, new text keeps the view at the end.
   */
  private boolean autoScroll = true;
  private boolean previousAutoScroll = true;

  private JTextPane textPane;

  private JPopupMenu popupMenu;
  private JMenuItem clearItem;
  private JMenuItem saveItem;


  public LogPane() {

    super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    textPane = new JTextPane();
    textPane.setEditable(false);
    textPane.addMouseListener(this);
    textPane.setFont(new Font("SansSerif", Font.PLAIN, 12));
    document = textPane.getDocument();
    document.addDocumentListener(this);
    setViewportView(textPane);
    getVerticalScrollBar().addAdjustmentListener(this);
    popupMenu = new JPopupMenu();
    clearItem = new JMenuItem("Clear");
    saveItem = new JMenuItem("Save As...");
    popupMenu.add(clearItem);
    popupMenu.addSeparator();
    popupMenu.add(saveItem);
    clearItem.addActionListener(this);
    saveItem.addActionListener(this);
  }


  /** Adds a new text style to the documents styles and returns it.
  */
  public final Style addStyle(String name, Style parent) {

    return textPane.addStyle(name, parent);
  }


  /** Removes the style with given name from document.
  * @param name name of style to be removed
  */
  public final void removeStyle(String name) {

    textPane.removeStyle(name);
  }


  /** Returns style with given name. If no such style exists, null is returned.
  * @param name name of style to be returned.
  */
  public final Style styleFor(String name) {

    return textPane.getStyle(name);
  }


  public final void setTextFont(Font font) {

    textPane.setFont(font);
  }


  /** Appends the given text using specified text attributes.
  */
  public final void append(String text, AttributeSet attributeSet) {

    try {
      // Inserting at the current length appends the text. A BadLocationException drops the text
      // silently.
      document.insertString(document.getLength(), text, attributeSet);
    }
    catch (BadLocationException err) {
    }
  }


  public final void adjustmentValueChanged(AdjustmentEvent event) {

    previousAutoScroll = autoScroll;

    scrollBar = event.getAdjustable();
    // At the bottom (maximum <= value + visible) auto-scrolling resumes, and scrolling up stops
    // it. Any other movement leaves it unchanged.
    if (scrollBar.getMaximum() <= scrollBar.getValue() + scrollBar.getVisibleAmount()) {
      autoScroll = true;
    } else if (scrollBar.getValue() < lastScrollValue) {
      autoScroll = false;
    }

    if (autoScroll == true) {
      textPane.setCaretPosition(document.getLength());

    } else if (autoScroll == false && previousAutoScroll == true) {
      // When auto-scrolling has just stopped, the caret moves back from the end by the scrolled
      // distance, clamped at 0, so it won't drag the view down. For example, length 1000, last
      // value 400 and current value 380 give caret 980.
      textPane.setCaretPosition(Math.max(document.getLength() - (lastScrollValue - scrollBar.getValue()), 0));
    }
    lastScrollValue = scrollBar.getValue();
  }


  public final void mousePressed(MouseEvent event) {

      if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {

        autoScroll = false;
        // If the view is exactly at the bottom, it is nudged up 5. Otherwise the next adjustment
        // event would see the bottom and turn auto-scrolling back on.
        if(getVerticalScrollBar().getValue() + getVerticalScrollBar().getVisibleAmount() == getVerticalScrollBar().getMaximum()) {
          getVerticalScrollBar().setValue(getVerticalScrollBar().getValue() - 5);
        }
      }
  }


  public final void mouseClicked(MouseEvent event) {

      if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        popupMenu.show(textPane, event.getX(), event.getY());
      }
  }


  public final void mouseReleased(MouseEvent event) {
  }


  public final void mouseExited(MouseEvent event) {
  }


  public final void mouseEntered(MouseEvent event) {
  }


  public final void insertUpdate(DocumentEvent event) {

    // Moving the caret to the end scrolls the newest text into view.
    if (autoScroll == true) {
      textPane.setCaretPosition(document.getLength());
    }
  }


  public final void removeUpdate(DocumentEvent event) {
  }


  public final void changedUpdate(DocumentEvent event) {
  }


  public final void actionPerformed(ActionEvent event) {

    if (event.getSource().equals(clearItem)) {

      // Reset so the next scroll event isn't compared with the cleared document's position.
      lastScrollValue = 0;
      textPane.setText("");

    } else if (event.getSource().equals(saveItem)) {

      JFileChooser fileChooser = new JFileChooser();

      int returnVal = fileChooser.showSaveDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION) {

        // FileWriter in append mode adds to an existing file rather than replacing it. The file is
        // closed whether or not the write succeeds, and an I/O error is shown to the user.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileChooser.getSelectedFile().getAbsoluteFile().getPath(), true))) {
          bufferedWriter.write(textPane.getText());
          bufferedWriter.flush();
        } catch (IOException ioexception) {
          ioexception.printStackTrace();
          JOptionPane.showMessageDialog(this, "The log could not be saved.", "Save failed", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
}
