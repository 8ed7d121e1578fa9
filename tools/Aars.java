/*
 * Turns library AARs into plain jars and Java R sources. main copies out each classes.jar, reads
 * each AAR's manifest package and R.txt, and merges the R.txt lines of AARs that share a package.
 * It then calls writeR once per package, in package order. writeR and attrFor get resource ids
 * through id, whose maps are static and shared by every package, so ids depend on the order in
 * which names are first met. Sorting the AAR files and the packages keeps that order, and so the
 * ids, the same from run to run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (profile "aars"): for each AAR in AAR_DIR, writes its classes.jar to
 * CLASSES_DIR/NAME/classes.jar (NAME = the artifact id, the AAR's file name less "-VERSION...")
 * and an R class for its package from its R.txt, each resource getting its own id 0x7fTTNNNN, the
 * same for the same name in every AAR (an AAR's R.txt holds 0, which View.setTag refuses).
 * Usage: java tools/Aars.java AAR_DIR CLASSES_DIR R_SOURCES_DIR
 */
public class Aars {
    /**
     * ids caches the id of each type/name pair. typeIndex numbers the types 1, 2, … in the order
     * they are first seen, and typeCount counts the names handed out per type.
     */
    static final Map<String, Integer> ids = new HashMap<>();
    static final Map<String, Integer> typeIndex = new HashMap<>();
    static final Map<String, Integer> typeCount = new HashMap<>();

    static int id(String type, String name) {
        return ids.computeIfAbsent(type + "/" + name, k -> {
            int t = typeIndex.computeIfAbsent(type, x -> typeIndex.size() + 1);
            int n = typeCount.merge(type, 1, Integer::sum) - 1;
            // The type number goes in bits 16–23 and the name's position within its type in bits
            // 0–15. For example, the first type seen, say drawable, is t=1, so its first name gets
            // 0x7f010000 and its second 0x7f010001; a later first string gets 0x7f020000. More
            // than 0xFFFF names in one type, or more than 0xFF types, spill into the neighbouring
            // bits.
            return 0x7f000000 | (t << 16) | n;
        });
    }

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]), classes = Paths.get(args[1]), rOut = Paths.get(args[2]);
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles returns null if AAR_DIR is missing, and the sort then throws. Sorting fixes
        // the processing order, which listFiles does not guarantee.
        Arrays.sort(files);
        Map<String, List<String>> rTexts = new TreeMap<>();
        for (File aar : files) {
            // Strips everything from the first "-digit" onward, so core-ktx-1.9.0.aar becomes
            // core-ktx.
            String name = aar.getName().replaceFirst("-\\d.*\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar"), manifest = zip.getEntry("AndroidManifest.xml"), rTxt = zip.getEntry("R.txt");
                Path out = classes.resolve(name).resolve("classes.jar");
                Files.createDirectories(out.getParent());
                // If the AAR has no classes.jar, jar is null and getInputStream throws, ending the
                // whole run.
                try (InputStream in = zip.getInputStream(jar)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                // An AAR that lacks a manifest or an R.txt still gets its jar copied, but
                // contributes no R class.
                if (manifest == null || rTxt == null) continue;
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(manifest).readAllBytes(), "UTF-8"));
                if (!m.find()) continue;
                String text = new String(zip.getInputStream(rTxt).readAllBytes(), "UTF-8");
                // R.txt lines from AARs with the same package are appended to one list, so that
                // package gets a single R class. The TreeMap makes writeR run in package-name
                // order.
                rTexts.computeIfAbsent(m.group(1), k -> new ArrayList<>()).addAll(Arrays.asList(text.split("\n")));
            }
        }
        for (Map.Entry<String, List<String>> e : rTexts.entrySet()) writeR(e.getKey(), e.getValue(), rOut);
    }

    static void writeR(String pkg, List<String> lines, Path rOut) throws IOException {
        Map<String, Map<String, String>> types = new TreeMap<>();
        for (String line : lines) {
            // R.txt lines read "int type name value"; the limit of 4 keeps an array value such as
            // "{ 0x7f…, 0x7f… }" in one piece. Shorter lines, including blank ones, are skipped.
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            String type = p[1], name = p[2];
            Map<String, String> fields = types.computeIfAbsent(type, k -> new TreeMap<>());
            if (p[0].equals("int[]")) {
                String body = p[3].replaceAll("[{}\\s]", "");
                // An empty "{ }" array yields no entries instead of one empty string.
                String[] values = body.isEmpty() ? new String[0] : body.split(",");
                String[] out = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    // Values starting with 0x01 are framework attr ids and are kept. Any other
                    // entry i is rebuilt from the Name_attr line whose value is i.
                    out[i] = values[i].startsWith("0x01") ? values[i] : attrFor(name, i, lines);
                }
                fields.put(name, "int[] " + name + " = { " + String.join(", ", out) + " }");
            } else if (type.equals("styleable")) {
                // Styleable ints are indexes into their array rather than resource ids, so they
                // are copied unchanged.
                fields.put(name, "int " + name + " = " + p[3].trim());
            } else {
                // When a name repeats, as it does in merged AARs, the TreeMap entry is overwritten
                // with the same id from the cache, leaving one field.
                fields.put(name, "int " + name + " = 0x" + Integer.toHexString(id(type, name)));
            }
        }
        // Types and fields both come from TreeMaps, so the generated source is sorted and stable
        // from run to run.
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String f : t.getValue().values()) src.append("    public static final ").append(f).append(";\n");
            src.append("  }\n");
        }
        src.append("}\n");
        Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }

    /** The attr id behind entry INDEX of a styleable array, found through its NAME_attr entry. */
    static String attrFor(String styleable, int index, List<String> lines) {
        for (String line : lines) {
            String[] p = line.trim().split(" ", 4);
            // Finds the styleable's int entry whose name starts with the styleable's name plus "_"
            // and whose value equals index. The attr name is what follows that prefix.
            if (p.length == 4 && p[0].equals("int") && p[1].equals("styleable")
                    && p[2].startsWith(styleable + "_") && p[3].trim().equals(String.valueOf(index))) {
                String attr = p[2].substring(styleable.length() + 1);
                // An android_-prefixed attr is a framework attribute with no id in this scheme, so
                // it yields 0. Any other attr gets its shared id, the same one its own attr field
                // receives.
                return attr.startsWith("android_") ? "0" : "0x" + Integer.toHexString(id("attr", attr));
            }
        }
        // An index with no matching entry also yields 0.
        return "0";
    }
}
