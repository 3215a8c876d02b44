/* Plain stand-in for the M3G (JSR-184) renderer API, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Mesh extends Node {
    /**
     * Null buffers pass; M3G throws NullPointerException.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
    }
}
