/*
 * Shows HTML help pages in a read-only editor pane, starting at docs/Instructions_toc.html found
 * through AppContext, and follows links the user activates. Each page that loads without an
 * exception is appended to a history list whose last entry is the page on screen. Back loads the
 * second-to-last entry and then drops the last one. Back does nothing while the history holds
 * fewer than two entries.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A small viewer for instructions kept in the docs folder.
 *
 */
public final class ManualFrame extends JFrame implements ActionListener, HyperlinkListener {
  
  private JEditorPane page;
  private JScrollPane scrollPane;
  private JToolBar toolBar;
  private JButton backButton;
  
  /**
   * A raw list of URL objects in visiting order, with the current page last.
   */
  private List history = new ArrayList();

  public ManualFrame(JFrame frame) {
    super("Manual");
    page = new JEditorPane();
    page.setEditable(false);
    page.setContentType("text/html");
    page.addHyperlinkListener(this);
    try {
      URL url = AppContext.getInstance().getChildByName("docs/Instructions_toc.html").toUrl();
      page.setPage(url.toString());
      // The URL is added only after setPage succeeds, so on any caught failure the history stays
      // empty and Back stays inert.
      history.add(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      page.setText("Page Not Found.");
    } catch (IOException e) {
      e.printStackTrace();
      page.setText("Page Not Found.");
    } catch (NullPointerException e) {
      e.printStackTrace();
      page.setText("Page Not Found.");
    }
    scrollPane = new JScrollPane(page);
    backButton = new JButton("Back");
    backButton.addActionListener(this);
    toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(backButton);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(toolBar, BorderLayout.NORTH);
    this.setSize(500, 400);
    // Centers this window on the parent frame. For example, a parent at (100,50) sized 800x600
    // puts this 500x400 window at (100+400-250, 50+300-200) = (250,150).
    this.setLocation(frame.getLocation().x + frame.getSize().width/2 - this.getSize().width/2,
               frame.getLocation().y + frame.getSize().height/2 - this.getSize().height/2);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.setIconImage(IconLoader.getIcon(47).getImage());
    this.setVisible(true);
  }

  @Override
  public final void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      try {
        page.setPage(e.getURL());
        // Every activated link is appended, repeats included, so going back retraces each click.
        history.add(e.getURL());
        if (history.size() > 1)
          backButton.setEnabled(true);
      } catch (MalformedURLException ex) {
        page.setText("Page Not Found.");
      } catch (IOException ex) {
        page.setText("Page Not Found.");
      }
    }
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(backButton) && history.size() > 1) {
      try {
        // The previous page loads before the last entry is removed, so a failed load leaves the
        // history unchanged. For example, [toc, a, b] shows a and becomes [toc, a].
        page.setPage((URL)history.get(history.size() - 2));
        history.remove(history.size() - 1);
        if (history.size() == 1)
          backButton.setEnabled(false);
      } catch (MalformedURLException ex) {
        ex.printStackTrace();
        page.setText("Page Not Found.");
      } catch (IOException ex) {
        ex.printStackTrace();
        page.setText("Page Not Found.");
      }
    }
  }  
}
