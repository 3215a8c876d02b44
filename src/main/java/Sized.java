public interface Sized {
    int getWidth();

    int getHeight();

    void setBounds(int x, int y, int w, int h);
}
