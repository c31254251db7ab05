// Stand-in for the UPnP library org.cybergarage (not served by any registry here): discovery without multicast.
package org.cybergarage.upnp.ssdp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for SSDP's multicast group on this machine: a device announces itself by writing a
 * small file, named by its description URL (so unique on this machine), into a folder that all
 * app processes share, and says goodbye by deleting it. The file holds the description URL and a
 * fresh id per announcement, so a control point sees a re-announced device as new. The folder is
 * the setting upnp.registry, by default upnp-registry in the temporary folder.
 */
public class SSDP {
    private static final String SUFFIX = ".device";

    private static File folder() {
        File folder = new File(System.getProperty("upnp.registry",
                new File(System.getProperty("java.io.tmpdir"), "upnp-registry").getPath()));
        folder.mkdirs();
        return folder;
    }

    /**
     * Returns the name of the announcement, for byebye.
     */
    public static String announce(String location) {
        String name = location.replaceAll("[^A-Za-z0-9._-]", "_") + SUFFIX;
        File folder = folder();
        File file = new File(folder, name);
        File part = new File(folder, name + ".part");
        try {
            Files.write(part.toPath(), (location + "\n" + System.nanoTime() + "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            file.deleteOnExit();
        } catch (IOException e) {
            part.delete();
        }
        return name;
    }

    public static void byebye(String name) {
        new File(folder(), name).delete();
    }

    /**
     * The devices announced now: announcement name to its text, whose first line is the
     * description URL.
     */
    public static Map<String, String> list() {
        Map<String, String> announcements = new HashMap<>();
        File[] files = folder().listFiles((dir, name) -> name.endsWith(SUFFIX));
        for (File file : files == null ? new File[0] : files) {
            try {
                announcements.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // said goodbye meanwhile
            }
        }
        return announcements;
    }
}
