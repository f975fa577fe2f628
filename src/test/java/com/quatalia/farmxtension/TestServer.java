package com.quatalia.farmxtension;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The stub server for tests: one per test JVM, on a free port, serving a copy of
 * stubs/server/data (so tests may add and change files), and the app settings pointing at it.
 * Call {@link #start()} from @BeforeClass, before Robolectric creates the application.
 */
public final class TestServer {

    private static StubServer sServer;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        if (sServer == null) {
            try {
                Path data = Files.createTempDirectory("stub-data");
                Path source = new File("stubs/server/data").toPath();
                try (Stream<Path> files = Files.walk(source)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path target = data.resolve(source.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                sServer = StubServer.start(0, data.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty(BoilerplateApplication.SETTING_SERVER, sServer.url());
        System.setProperty(BoilerplateApplication.SETTING_USER, "farmer.test");
        System.setProperty(BoilerplateApplication.SETTING_MODE, "devel");
        return sServer;
    }
}
