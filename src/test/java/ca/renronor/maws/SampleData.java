package ca.renronor.maws;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helper: lays a fresh copy of stubs/sample into the working directory (surefire's
 * target/test-work, one JVM per test class) before the program reads it, and loads its settings.
 */
public class SampleData {
    public static final Path DIR = Paths.get("").toAbsolutePath();

    public static void install() throws IOException {
        Path sample = Paths.get(System.getProperty("sample.dir", "../../stubs/sample"));
        try (Stream<Path> old = Files.list(DIR)) {
            for (Path p : (Iterable<Path>) old::iterator)
                delete(p);
        }
        try (Stream<Path> all = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path to = DIR.resolve(sample.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(to);
                else
                    Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Config.loadConfig();
    }

    public static void delete(Path p) throws IOException {
        try (Stream<Path> all = Files.walk(p)) {
            for (Path q : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(q);
        }
    }
}
