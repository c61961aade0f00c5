import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

    GameCanvas canvas;
    Thread gameThread;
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
    }

    public static void quit() {
        // After quit, instance is null, so a second call throws a NullPointerException.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void run() {
        while (true) {
            try {
                // frameDelay sets the frame period in milliseconds; exceptions are swallowed so
                // the loop never ends.
                gameThread.sleep(frameDelay);
                canvas.repaint();
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
