import javax.microedition.lcdui.Graphics;

/**
 * One entry of GameStateManager.screens: shown when it becomes current, fed the mapped key codes,
 * updated once a frame and painted by GameCanvas.
 */
interface Screen {
    void show();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void update();

    void paint(Graphics g);
}
