package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that keeps the keys as bits and drives the timed events. Digit key c sets bit
 * c - 30 (18..27), game action a sets bit a (1..12), the right soft key 0x2000 and the left soft
 * key 0x4000. Events are keyed by owner and id. The canvas's own thread finds the due ones and
 * hands them to handleEvent on the display's event thread, in line with keys and paints.
 */
public abstract class InputCanvas extends Canvas implements Runnable {

    public int keyState;
    public int keys;
    private Display display = null;
    /**
     * One Event per owner and id.
     */
    private Vector events = new Vector();
    private long startTime;
    private long lastTime;
    private volatile boolean posted;
    private Runnable dispatcher = new Runnable() {
        public void run() {
            fireEvents();
        }
    };

    public InputCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // At most one hand-off waits on the event thread at a time.
            if (!posted) {
                posted = true;
                display.callSerially(dispatcher);
            }
        }
    }

    /**
     * Each event that is not held counts the time passed and fires once its period is reached,
     * with the period as the value.
     */
    private void fireEvents() {
        // Cleared first, so a handler that throws can't stop the hand-offs.
        posted = false;
        long now = System.currentTimeMillis();
        int passed = (int) (now - lastTime);
        lastTime = now;
        Event[] list;
        // One step under the Vector's lock, as schedule is also called off the event thread.
        synchronized (events) {
            list = new Event[events.size()];
            events.copyInto(list);
        }
        for (int i = 0; i < list.length; i++) {
            Event event = list[i];
            if (!event.held && events.contains(event)) {
                event.elapsed += passed;
                if (event.elapsed >= event.period) {
                    event.elapsed -= event.period;
                    handleEvent(event.id, event.period);
                }
            }
        }
    }

    public abstract void handleEvent(int id, int period);

    private Event findEvent(Element owner, int id) {
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.elementAt(i);
            if (event.owner == owner && event.id == id) {
                return event;
            }
        }
        return null;
    }

    /**
     * Adds a repeating event every period ms, or starts that owner's id afresh with the new period.
     */
    public final void schedule(Element owner, int id, int period) {
        Event event = findEvent(owner, id);
        if (event == null) {
            event = new Event();
            event.owner = owner;
            event.id = id;
            events.addElement(event);
        }
        event.period = period;
        event.elapsed = 0;
        event.held = false;
    }

    public final void cancelEvent(Element owner, int id) {
        Event event = findEvent(owner, id);
        if (event != null) {
            events.removeElement(event);
        }
    }

    /**
     * paused true holds the event where it is; false lets it run on.
     */
    public final void setActive(Element owner, int id, boolean paused) {
        Event event = findEvent(owner, id);
        if (event != null) {
            event.held = paused;
        }
    }

    /**
     * Restarts the event's count, so it next fires one whole period from now.
     */
    public final void switchTo(Element owner, int id) {
        Event event = findEvent(owner, id);
        if (event != null) {
            event.elapsed = 0;
        }
    }

    protected void keyPressed(int keyCode) {
        keys = keyBits(keyCode);
        keyState |= keys;
    }

    /**
     * Only the soft-key bits are cleared here; the canvas clears the digit and action bits itself.
     */
    protected void keyReleased(int keyCode) {
        keyState &= ~(keyBits(keyCode) & 0x6000);
    }

    private int keyBits(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - 30);
        } else if (keyCode == -7) {
            return 0x2000;
        } else if (keyCode == -6) {
            return 0x4000;
        }
        int action = getGameAction(keyCode);
        return action >= 1 && action <= 12 ? 1 << action : 0;
    }

    public final void paint(Graphics g) {
        paintState(g, (int) (System.currentTimeMillis() - startTime));
    }

    public abstract void paintState(Graphics g, int ms);

    private static final class Event {
        Element owner;
        int id;
        int period;
        int elapsed;
        boolean held;
    }
}
