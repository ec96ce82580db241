/*
 * Stand-in for the device registration service (outside code, not this project's): a(observer)
 * registers the observer and, on a thread of its own as the service would after registering,
 * hands it a device id and an install id. The ids are made once and kept in a file in the
 * machine's temp folder, so they stay the same across runs.
 */
package com.bytedance.applog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Random;

public class a_2 {
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "device_registration.properties");

    public static void a(final IDataObserver observer) {
        new Thread("device_register") {
            @Override
            public void run() {
                Properties ids = load();
                observer.onIdLoaded(ids.getProperty("device_id"), ids.getProperty("install_id"), ids.getProperty("ssid"));
            }
        }.start();
    }

    private static synchronized Properties load() {
        Properties ids = new Properties();
        try (FileInputStream in = new FileInputStream(STORE)) {
            ids.load(in);
        } catch (Exception ignored) {
        }
        if (ids.getProperty("device_id") == null) {
            Random random = new Random();
            ids.setProperty("device_id", String.valueOf(1000000000L + (random.nextLong() & 0xffffffffL)));
            ids.setProperty("install_id", String.valueOf(1000000000L + (random.nextLong() & 0xffffffffL)));
            ids.setProperty("ssid", java.util.UUID.randomUUID().toString());
            try (FileOutputStream out = new FileOutputStream(STORE)) {
                ids.store(out, "device registration");
            } catch (Exception ignored) {
            }
        }
        return ids;
    }
}
