// Build step: copies classes.jar and libs/*.jar of each AAR in a folder, unzipped, into a class folder.
// Run by java's single-file launcher: java build/Unzip.java <aar folder> <class folder>
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Main loops over the AAR files and hands each matching inner jar stream to unjar, which writes
 * that jar's class files under the output folder.
 */
public class Unzip {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles gives null when the first argument is not a readable folder, so nothing is
        // copied then.
        if (aars == null) return;
        Path out = Paths.get(args[1]);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the top-level classes.jar and the jars under libs/ are unpacked; all
                    // other AAR entries are skipped.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path p = out.resolve(e.getName());
            byte[] data = jar.readAllBytes();
            // A class file already present with the same byte length is left as it is, so repeat
            // runs skip classes already copied.
            if (Files.exists(p) && Files.size(p) == data.length) continue;
            Files.createDirectories(p.getParent());
            Files.write(p, data);
            // The entry's own time is kept, so the file's time follows the jar and not the moment
            // of copying.
            Files.setLastModifiedTime(p, e.getLastModifiedTime());
        }
    }
}
