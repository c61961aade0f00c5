import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    GameCanvas canvas;
    volatile Thread gameThread;
    static GameMIDlet instance;
    static short frameDelay = 75;

    public GameMIDlet() {
        canvas = new GameCanvas();

        instance = this;

        // The loop thread starts before the canvas is shown; until then its repaint calls have
        // nothing on screen to redraw.
        gameThread = new Thread(this);
        this.gameThread.start();

        Display.getDisplay(this).setCurrent(canvas);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
        gameThread = null;
    }

    public static void quit() {
        // After quit, instance is null, so a second call throws a NullPointerException.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        while (gameThread != null) {
            try {
                // frameDelay sets the frame period in milliseconds; exceptions are swallowed, and
                // the loop ends once destroyApp has let go of the thread.
                gameThread.sleep(frameDelay);
                canvas.repaint();
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
