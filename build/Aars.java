// Build step (JDK only), run by exec-maven-plugin in generate-sources:
// unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test},
// copies their classes into target/classes (test AARs: target/test-classes),
// then runs aapt once for R and target/resources.ap_.
// Arguments: <target dir> <src/main dir> <framework-res.apk>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws Exception {
        // Takes three arguments in this order; with fewer, the args indexing throws and the step
        // fails.
        Path target = Paths.get(args[0]);
        Path srcMain = Paths.get(args[1]);
        String frameworkRes = args[2];
        List<String> resDirs = new ArrayList<>();
        // A LinkedHashSet drops a package named by two AARs and keeps first-seen order, so with
        // the sorted file list the --extra-packages value is the same on each run.
        Set<String> packages = new LinkedHashSet<>();
        for (String kind : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars").resolve(kind);
            Path out = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            // A missing aars/<kind> folder is skipped, so a build with no test AARs still runs.
            if (!Files.isDirectory(dir)) {
                continue;
            }
            File[] aars = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
            // Sorting fixes the unpack order. Files are copied with replace, so when two AARs hold
            // the same class path, the one later in name order wins.
            Arrays.sort(aars);
            for (File aar : aars) {
                Path unpacked = target.resolve("aars-unpacked").resolve(aar.getName().replace(".aar", ""));
                unzip(aar.toPath(), unpacked);
                for (Path jar : jars(unpacked)) {
                    unzip(jar, out);
                }
                Path res = unpacked.resolve("res");
                // Resources come only from main AARs whose res folder has entries. Each of those
                // AARs must name a package in its manifest, or manifestPackage throws.
                if (kind.equals("main") && Files.isDirectory(res) && res.toFile().list().length > 0) {
                    resDirs.add(res.toString());
                    packages.add(manifestPackage(unpacked.resolve("AndroidManifest.xml")));
                }
            }
        }
        Path r = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(r);
        // The project's own res comes first among the -S folders, so aapt prefers its resources
        // over library ones. --auto-add-overlay lets later folders add resources the first one
        // lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", srcMain.resolve("AndroidManifest.xml").toString(), "-S", srcMain.resolve("res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("-I", frameworkRes, "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        // With two library packages this adds, for example, com.a:com.b, and aapt also writes an R
        // class for each of them.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + cmd);
        }
    }

    private static List<Path> jars(Path unpacked) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(unpacked.resolve("classes.jar"))) {
            jars.add(unpacked.resolve("classes.jar"));
        }
        Path libs = unpacked.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> s = Files.newDirectoryStream(libs, "*.jar")) {
                s.forEach(jars::add);
            }
        }
        return jars;
    }

    private static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." in the file and allows spaces around the equals sign, so
        // package = "com.x" yields com.x.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    private static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path to = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as ../x, is skipped rather than
                // written.
                if (!to.startsWith(out)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    // Copies only the current entry's bytes, since the stream ends each entry at
                    // its boundary.
                    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
