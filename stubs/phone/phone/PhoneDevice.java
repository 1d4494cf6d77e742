/*
 * The emulated phone: MicroEmulator's default device, except that its system fonts are drawn
 * in 1-bit, with no antialiasing, as a phone draws them. The text tool takes only fully inked
 * pixels of the phone's fonts onto the picture. The run (pom.xml, --device) and the tests use it.
 */
package phone;

import org.microemu.device.impl.FontManagerImpl;
import org.microemu.device.j2se.J2SEDevice;

public class PhoneDevice extends J2SEDevice {

    /** Called when the device is made current, after its descriptor is read. */
    public void init() {
        super.init();
        ((FontManagerImpl) getFontManager()).setAntialiasing(false);
    }
}
