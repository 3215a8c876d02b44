/* Plain stand-in for the M3G (JSR-184) renderer API, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Camera extends Node {
    public void setParallel(float fovy, float aspectRatio, float near, float far) {
    }
}
