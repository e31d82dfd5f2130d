package com.brilafen.radclient4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the project's test RADIUS server (src/test/radius/server.sh) once a test run and stops
 * it when the run ends; runs radauth as its users do, in a JVM of its own.
 */
public final class TestSupport {
    public static final String SECRET = "testing123";
    private static boolean started;

    /** What a program printed, standard error included, and its exit code. */
    public record Result(int exitCode, String output) {
    }

    /** Starts the server unless it runs already; one this run started is stopped when the run ends. */
    public static synchronized void startServer() throws Exception {
        if (!started && run(List.of("sh", "src/test/radius/server.sh", "status")).exitCode() == 0) {
            started = true;
        } else if (!started) {
            Result result = run(List.of("sh", "src/test/radius/server.sh", "start"));
            if (result.exitCode() != 0) {
                throw new IllegalStateException("Test RADIUS server did not start:\n" + result.output());
            }
            started = true;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    run(List.of("sh", "src/test/radius/server.sh", "stop"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
        }
    }

    /** radauth's EAP success: its line and exit code 0. */
    public static void assertEapSucceeds(Result result) {
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("EAP Authentication: Succeeded."), result.output());
    }

    /** Runs radauth with the arguments. */
    public static Result radauth(String... arguments) throws Exception {
        return run(java("com.brilafen.radclient4.radutil.radauth", arguments));
    }

    /** Starts the LEAP stand-in of stubs/ on the port; the caller destroys it. */
    public static Process startLeapServer(int port, String user, String password) throws Exception {
        Process process = new ProcessBuilder(java("stubs/LeapServer.java", String.valueOf(port), user, password, SECRET))
            .redirectErrorStream(true).start();
        String line = new String(process.getInputStream().readNBytes(13), StandardCharsets.UTF_8);
        if (!line.equals("LEAP stand-in")) {
            process.destroy();
            throw new IllegalStateException("LEAP stand-in did not start: " + line
                + new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        return process;
    }

    private static List<String> java(String main, String... arguments) {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), main));
        command.addAll(List.of(arguments));
        return command;
    }

    private static Result run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(new File(".")).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(180, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new Result(process.exitValue(), new String(output, StandardCharsets.UTF_8));
    }
}
