/*
 * Closes a given window when a given button fires: the listener keeps both references and disposes
 * the window only for events whose source equals that button.
 */
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class CloseButtonListener
implements ActionListener {

    private JButton button;
    private Window window;

    CloseButtonListener(final JButton button,
                        final Window window) {
        this.button = button;
        this.window = window;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource().equals(this.button)) {
            this.window.dispose();
        }
    }
}
