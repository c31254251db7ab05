package com.huawei.android.wfdft.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The second phone of a test: ./phone as a child process, sharing this JVM's p2p.registry and
 * upnp.registry (set them before), with a command pipe. Write commands with send, read its output
 * lines with await (bounded), and close it.
 */
public final class PeerPhone implements AutoCloseable {
    private final Process process;
    private final Writer commands;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final List<String> seen = new ArrayList<>();

    /**
     * Starts the phone with the ./phone settings given (name=..., mac=..., -D...).
     */
    public PeerPhone(String... settings) throws IOException {
        List<String> command = new ArrayList<>(List.of("./phone"));
        for (String key : new String[] {"p2p.registry", "upnp.registry"}) {
            if (System.getProperty(key) != null) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        command.addAll(List.of(settings));
        process = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        commands = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                lines.add("! " + e);
            }
        }, "peer-phone");
        reader.setDaemon(true);
        reader.start();
    }

    /** Writes one command line (see README, "Start a phone"). */
    public void send(String command) throws IOException {
        commands.write(command + "\n");
        commands.flush();
    }

    /**
     * Reads output lines until one contains the text and returns it; fails after ms with what was
     * read.
     */
    public String await(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            String line = lines.poll(left, TimeUnit.MILLISECONDS);
            if (line != null) {
                seen.add(line);
                if (line.contains(text)) {
                    return line;
                }
            }
        }
        throw new AssertionError("peer phone did not print \"" + text + "\" within " + ms + " ms; it printed:\n"
                + String.join("\n", seen));
    }

    /** Quits the phone, or ends it when it does not quit within 10 s. */
    @Override
    public void close() throws IOException, InterruptedException {
        try {
            send("quit");
            commands.close();
        } catch (IOException e) {
            // it has ended already
        }
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroy();
            process.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
