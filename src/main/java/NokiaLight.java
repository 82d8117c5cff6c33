import com.nokia.mid.ui.DeviceControl;

/**
 * Gọi Nokia UI API, tách riêng khỏi {@link Light} để máy không có API này chỉ lỗi
 * khi gọi tới (Light bắt lỗi đó).
 */
final class NokiaLight {

    static void on() {
        // Second argument 100 is the brightness level.
        DeviceControl.setLights(0, 100);
    }
}
