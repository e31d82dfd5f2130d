/*
 * Runs the small main class Child in a fresh JVM for each case and checks its exit code and
 * printed output. run builds the command from the test's class path, an optional seed-file
 * property and the mode, and starts it in a chosen working folder. The modes cover writing and
 * re-reading the seed file, a reseed that falls due during a draw, and drawing before start.
 */
package com.brilafen.radclient4.radutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Fortuna;

/**
 * Rand in a JVM of its own each time, since the generator is started once a JVM.
 */
class RandTest {
    @Test
    void startReadsTheSeedFileAndUpdateRandomFileWritesIt(@TempDir Path dir) throws Exception {
        File seed = dir.resolve("rand.dat").toFile();
        // First run, no seed file yet: the default rand.dat in the working folder is written.
        String output = run(dir.toFile(), null, "start");
        assertTrue(output.startsWith("started"), output);
        assertEquals(1056, seed.length(), "seed file after updateRandomFile: 33 SHA-256 digests");

        // Second run, the seed file named by the property: read (and emptied) at start, then rewritten.
        output = run(new File("."), seed.getPath(), "start");
        assertTrue(output.contains("seed file after start: 1 bytes"), output);
        assertEquals(1056, seed.length());
    }

    @Test
    void seedFileFillsThePoolsAndAReseedDueInADrawKeepsItsBytes(@TempDir Path dir) throws Exception {
        run(dir.toFile(), null, "start");
        // The working folder is "." this time, so the seed file is found only through the property
        // pointing into the temporary folder.
        String output = run(new File("."), dir.resolve("rand.dat").toString(), "due");
        assertTrue(output.endsWith("drawn\n"), output);
    }

    @Test
    void bytesAndIntsComeOutBeforeStart(@TempDir Path dir) throws Exception {
        String output = run(dir.toFile(), null, "draw");
        // stderr is merged into the output, so this exact match also shows that nothing else was
        // printed.
        assertEquals("drawn\n", output);
    }

    private static String run(File directory, String seedFile, String mode) throws Exception {
        // Class path entries are made absolute because the child runs in a different working
        // folder, where relative entries would resolve elsewhere.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
            .map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classPath));
        if (seedFile != null) {
            command.add("-Dcom.brilafen.prng.fortuna.seed=" + seedFile);
        }
        command.addAll(List.of(Child.class.getName(), mode));
        // Output is read to the end before waitFor, so the child can't block on a full pipe. A
        // failed assertion in the child exits non-zero, and its message shows up in the output.
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * Runs in the other JVM: "start" starts Rand, draws and writes the seed file; "draw" only draws; "due"
     * starts from the seed file, lets the reseed interval pass and draws.
     */
    public static final class Child {
        /**
         * Public, so that the other JVM can launch it by its binary name, RandTest$Child.
         */
        public static void main(String[] args) throws Exception {
            if (args[0].equals("due")) {
                Rand.start();
                // Both are static fields of Fortuna, so they are read with a null owner.
                Object pools = field(Fortuna.class, null, "pools");
                String counts = field(Fortuna.class, null, "generator").toString();
                // Each of the 32 pool entries, written n->m, must show an m of at least 32: 32 to
                // 39, 40 to 99, or three or more digits.
                assertTrue(counts.matches("(?s).*Pools - (\\d+->(3[2-9]|[4-9]\\d|\\d{3,}),?){32}"), counts);
                Field next = pools.getClass().getDeclaredField("nextReseedTime");
                next.setAccessible(true);
                // Setting the next reseed time just into the past makes the following draw reseed,
                // which moves the time forward into the window checked below.
                next.setLong(pools, System.currentTimeMillis() - 1);
                byte[] drawn = Rand.nextBytes(new byte[1000]);
                assertFalse(Arrays.equals(new byte[1000], drawn), "all zero");
                long due = next.getLong(pools) - System.currentTimeMillis();
                assertTrue(due > 500_000 && due <= 660_000, "next reseed in " + due + " ms");
            }
            if (args[0].equals("start")) {
                Rand.start();
                // The first run passes no -D, so this line relies on Rand.start having set the
                // property to the default file.
                System.out.println("started, seed file after start: "
                    + new File(System.getProperty("com.brilafen.prng.fortuna.seed")).length() + " bytes");
            }
            // All three modes reach these draws; in draw mode Rand was never started.
            int[] ints = {Rand.nextInt(), Rand.nextInt(), Rand.nextByte(), Rand.nextInt(10)};
            assertTrue(ints[0] != ints[1] && ints[3] >= 0 && ints[3] < 10, Arrays.toString(ints));
            assertFalse(Arrays.equals(Rand.nextBytes(new byte[16]), Rand.nextBytes(new byte[16])), "two draws alike");
            if (args[0].equals("start")) {
                // Only start mode rewrites the seed file, and only after the draws.
                Rand.updateRandomFile();
            }
            System.out.println("drawn");
        }

        /**
         * Reads a field by reflection, private ones included; the owner is null for static fields.
         */
        private static Object field(Class<?> type, Object owner, String name) throws Exception {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
    }
}
