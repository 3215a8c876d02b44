import com.nokia.mid.payment.IAPClientPaymentException;
import com.nokia.mid.payment.IAPClientPaymentManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of every screen on the screen stack. The game loop calls enter when a screen comes on top,
 * resume once the stack settles, handleEvent and tick while it is on top, paint to draw it, and
 * leave when it stops being on top. Also holds the static loadDrmResource.
 */
public class BaseScreen {
    public int id;

    public BaseScreen() {
    }

    /**
     * Reads the DRM resource at path into buffer from offset 0, growing buffer.data as needed.
     * Returns false when the payment manager is unavailable, the resource is missing or reading
     * throws; on success position ends just after the bytes read.
     */
    public static boolean loadDrmResource(String path, ByteCursor buffer) {
        // Writing always starts over at offset 0, so earlier content is overwritten.
        buffer.position = 0;
        buffer.length = buffer.data.length;

        IAPClientPaymentManager iapClientPaymentManager;
        try {
            iapClientPaymentManager = IAPClientPaymentManager.getIAPClientPaymentManager();
        } catch (IAPClientPaymentException e) {
            ((Throwable) e).printStackTrace();
            return false;
        }

        InputStream drmStream = iapClientPaymentManager.getDRMResourceAsStream(path);
        if (drmStream == null) {
            return false;
        }

        try {
            byte[] temp = new byte[drmStream.available()];
            drmStream.read(temp);
            int len = temp.length;
            byte[] temp2 = temp;

            ByteCursor out = buffer;
            int required = out.position + len;
            if (out.length < required) {
                out.length = required;
            }
            int cap = out.data.length;
            if (cap < required) {
                // Capacity doubles until it fits: a 16-byte array that must hold 40 grows to 32,
                // then 64.
                while (cap < required) {
                    cap <<= 1;
                }
                byte[] newBuffer = new byte[cap];
                // Bytes already in the old array are kept.
                Platform.copyArray(out.data, 0, newBuffer, 0, out.data.length);
                out.data = newBuffer;
            }
            Platform.copyArray(temp2, 0, out.data, out.position, len);
            out.position += len;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public BaseScreen(int id) {
        this.id = id;
    }

    public int getTickPeriod() {
        return 20;
    }

    public void enter(BaseScreen previous) {
    }

    public void resume() {
    }

    public void leave() {
    }

    public void handleEvent(int event) {
    }

    public void tick() {
    }

    public void paint() {
    }
}
