/*
 * The emulated phone: MicroEmulator's default device, with two things done as a phone does them.
 * Its system fonts are drawn in 1-bit, with no antialiasing (the text tool takes only fully inked
 * pixels of the phone's fonts onto the picture). And the soft keys of a full-screen canvas that
 * has commands fire those commands (the left one Cancel, the right one the menu of the others),
 * where MicroEmulator 2.0.4 would hand them to the canvas as keys. The run (pom.xml, --device)
 * and the tests use it.
 */
package phone;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.FontManagerImpl;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class PhoneDevice extends J2SEDevice {

    private final InputMethod inputMethod = new J2SEInputMethod() {
        public void buttonPressed(J2SEButton button, char keyChar) {
            Command command = button instanceof SoftButton ? ((SoftButton) button).getCommand() : null;
            if (command != null && getDeviceDisplay().isFullScreenMode() && MIDletBridge.getMIDletAccess() != null) {
                DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
                if (command.equals(CommandManager.CMD_MENU)) {
                    CommandManager.getInstance().commandAction(command);
                } else {
                    display.commandAction(command, display.getCurrent());
                }
                // The press is consumed, so the canvas gets no key event for it.
                return;
            }
            super.buttonPressed(button, keyChar);
        }
    };

    /** Called when the device is made current, after its descriptor is read. */
    public void init() {
        super.init();
        ((FontManagerImpl) getFontManager()).setAntialiasing(false);
    }

    public InputMethod getInputMethod() {
        return inputMethod;
    }
}
