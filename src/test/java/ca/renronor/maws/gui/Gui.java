package ca.renronor.maws.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ca.renronor.maws.SampleData;

/**
 * Test helper for the Swing tests (run under Xvfb): starts the program as a user does, runs code
 * on the event thread, finds components, and answers the modal dialogs a test opens.
 */
public class Gui {

    /** Installs the sample data and starts the program the way its main does; returns the frame. */
    public static Maws2 start() throws Exception {
        SampleData.install();
        Maws2.main(new String[0]);
        long end = System.currentTimeMillis() + 60000;
        while (Maws2.frame == null || !Maws2.frame.isShowing()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("main window did not open");
            Thread.sleep(100);
        }
        idle();
        return Maws2.frame;
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    public static void run(Runnable r) throws Exception {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Waits until the event queue has run what was posted so far. */
    public static void idle() throws Exception {
        run(() -> {});
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test((T) c))
                return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The first showing dialog, waited for up to 10 s; null if none opens. */
    public static JDialog dialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            Thread.sleep(50);
        }
        return null;
    }

    /** Closes the dialogs a failed step left open. */
    public static void closeDialogs() throws Exception {
        run(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog)
                    w.dispose();
        });
    }

    /** From another thread: gives the next option pane's message, then presses its button. */
    public static CompletableFuture<Object> answer(String button) {
        CompletableFuture<Object> message = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            try {
                for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
                    for (Window w : Window.getWindows()) {
                        JOptionPane p = w.isShowing() && w instanceof JDialog
                                ? find(((JDialog) w).getContentPane(), JOptionPane.class, o -> true) : null;
                        if (p != null) {
                            message.complete(p.getMessage());
                            SwingUtilities.invokeLater(button(p, button)::doClick);
                            return;
                        }
                    }
            } catch (InterruptedException e) {
                // test ended
            }
            message.complete(null);
        });
        t.setDaemon(true);
        t.start();
        return message;
    }
}
