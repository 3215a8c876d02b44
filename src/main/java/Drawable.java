/**
 * Reports its width and height and draws itself into a given rectangle.
 */
public interface Drawable {
    int getWidth();

    int getHeight();

    void draw(int x, int y, int w, int h);
}
