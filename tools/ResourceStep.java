import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The resource step of the build, run by Maven as a single-file program:
 * java tools/ResourceStep.java BASEDIR AAR_DIR OUT_DIR
 *
 * 1. unpacks the AARs that Maven copied to AAR_DIR: their classes into AAR_DIR/classes/aar-classes.jar, res/ and
 *    the manifest into AAR_DIR/NAME;
 * 2. writes a public.xml that pins each resource of src/main/res to its id in the committed
 *    library/base/R.java (package 0x7f for aapt, attr and anim type numbers swapped);
 * 3. runs aapt;
 * 4. rewrites the resource table and the compiled XML to package 0x30 with the committed type numbers, and adds
 *    the library chunk that maps 0x30 to the package;
 * 5. rewrites the generated R classes the same way, and writes Robolectric's test_config.properties.
 */
public class ResourceStep {
    static final int PACKAGE_ID = 0x30;
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String COMMITTED_R = "src/main/java/com/fenvolin/weishop/library/base/R.java";
    static final String[] EXTRA_PACKAGES = {"com.android.jalnelix.zeus.dync"};
    /** AARs whose resources come first when two define the same one (dependents before their dependencies). */
    static final List<String> FIRST = List.of("material", "appcompat");
    /** AARs whose classes alone are used. */
    static final Set<String> CLASSES_ONLY = Set.of("crashreport", "monitor");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path aars = Paths.get(args[1]).toAbsolutePath();
        Path out = Paths.get(args[2]).toAbsolutePath();
        Path gen = out.resolve("gen");
        Path pub = out.resolve("public/values");
        Path assets = base.resolve("src/main/assets");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Files.createDirectories(pub);
        Files.createDirectories(gen);
        // aapt needs an existing directory for -A, so an empty one is made under OUT_DIR when the
        // module has none.
        if (!Files.isDirectory(assets)) {
            assets = Files.createDirectories(out.resolve("assets"));
        }

        List<String> packages = new ArrayList<>(List.of(EXTRA_PACKAGES));
        List<Path> resDirs = unpackAars(aars, packages);

        Path res = base.resolve("src/main/res");
        Files.write(pub.resolve("public.xml"), publicXml(base.resolve(COMMITTED_R), res).getBytes(StandardCharsets.UTF_8));

        Path apk = out.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", pub.getParent().toString(), "-S", res.toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "-A", assets.toString(), "-J", gen.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        // Table, XML and R classes all go through fromAapt, so their ids agree with each other and
        // with the committed R.java.
        rewriteApk(apk);
        rewriteGeneratedR(gen);

        Path config = Files.createDirectories(out.resolve("config/com/android/tools"));
        String properties = "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.fenvolin.weishop\n";
        Files.write(config.resolve("test_config.properties"), properties.getBytes(StandardCharsets.UTF_8));
    }

    // ---- 1. the AARs ----

    static List<Path> unpackAars(Path aars, List<String> packages) throws IOException {
        Path classes = Files.createDirectories(aars.resolve("classes"));
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Listed AARs come in FIRST order, then the rest by name. resDirs and the -S options
            // keep this order, and in mergeJar the first copy of a path wins.
            files = s.filter(p -> p.toString().endsWith(".aar"))
                    .sorted(Comparator.comparingInt(ResourceStep::rank).thenComparing(Path::toString))
                    .collect(Collectors.toList());
        }
        List<Path> resDirs = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(classes.resolve("aar-classes.jar")))) {
            for (Path aar : files) {
                String name = aar.getFileName().toString().replace(".aar", "");
                Path dir = aars.resolve(name);
                boolean withRes = !CLASSES_ONLY.contains(name);
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String entry = e.getName();
                        if (entry.equals("classes.jar") || (entry.startsWith("libs/") && entry.endsWith(".jar"))) {
                            mergeJar(zip.readAllBytes(), jar, seen);
                        } else if (withRes && !e.isDirectory()
                                && (entry.startsWith("res/") || entry.equals("AndroidManifest.xml"))) {
                            Path target = dir.resolve(entry);
                            Files.createDirectories(target.getParent());
                            Files.write(target, zip.readAllBytes());
                        }
                    }
                }
                if (Files.isDirectory(dir.resolve("res"))) {
                    resDirs.add(dir.resolve("res"));
                    // Each AAR with resources adds its package to --extra-packages, so aapt writes
                    // an R class for it too.
                    String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        return resDirs;
    }

    static int rank(Path aar) {
        int i = FIRST.indexOf(aar.getFileName().toString().replace(".aar", ""));
        return i < 0 ? FIRST.size() : i;
    }

    static void mergeJar(byte[] bytes, ZipOutputStream jar, Set<String> seen) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF is dropped, so the merged jars' signatures and manifests stay out, and
                // a path already taken from an earlier jar is skipped.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") || !seen.add(e.getName())) {
                    continue;
                }
                jar.putNextEntry(new ZipEntry(e.getName()));
                in.transferTo(jar);
                jar.closeEntry();
            }
        }
    }

    // ---- 2. public.xml ----

    /** The committed ids: type name, then field name, then id. */
    static Map<String, Map<String, Integer>> committedIds(Path r) throws IOException {
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9A-Fa-f]+|\\d+)");
        String type = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = cls.matcher(line);
            Matcher f = field.matcher(line);
            if (c.find()) {
                type = c.group(1);
            } else if (f.find() && type != null && !type.equals("styleable")) {
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
            }
        }
        return ids;
    }

    /** The resources that a res folder defines: type, then resource name. */
    static Map<String, Set<String>> definedResources(Path res) throws IOException {
        Map<String, Set<String>> defined = new TreeMap<>();
        Pattern value = Pattern.compile("<(string|color|dimen|style|attr|item|drawable)\\b([^>]*)>");
        Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("\\btype=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        if (!Files.isDirectory(res)) {
            return defined;
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // The qualifier is dropped: drawable-hdpi counts as drawable, values-v21 as values.
            String dir = file.getParent().getFileName().toString().split("-")[0];
            String fileName = file.getFileName().toString();
            String text = fileName.endsWith(".xml") ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
            if (dir.equals("values")) {
                Matcher m = value.matcher(text);
                while (m.find()) {
                    Matcher n = name.matcher(m.group(2));
                    Matcher t = itemType.matcher(m.group(2));
                    // An item counts only with a type attribute. Names with a colon, such as
                    // android:textColor in a style, belong to another package.
                    String type = m.group(1).equals("item") ? (t.find() ? t.group(1) : null) : m.group(1);
                    if (type != null && n.find() && !n.group(1).contains(":")) {
                        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(n.group(1));
                    }
                }
            } else {
                // The name ends at the first dot, so ic_back.9.png gives ic_back.
                defined.computeIfAbsent(dir, k -> new TreeSet<>()).add(fileName.substring(0, fileName.indexOf('.')));
            }
            Matcher m = newId.matcher(text);
            while (m.find()) {
                defined.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
            }
        }
        return defined;
    }

    static String publicXml(Path committedR, Path res) throws IOException {
        Map<String, Map<String, Integer>> ids = committedIds(committedR);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> type : definedResources(res).entrySet()) {
            Map<String, Integer> committed = ids.getOrDefault(type.getKey(), Map.of());
            for (String name : type.getValue()) {
                // R fields use underscores for dots, so style Theme.App is looked up as Theme_App.
                // Resources with no committed id are left for aapt to number.
                Integer id = committed.get(name.replace('.', '_'));
                if (id != null) {
                    xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n",
                            type.getKey(), name, toAapt(id)));
                }
                if (id != null && type.getKey().equals("id")) {
                    // aapt reads public.xml before the layouts: an id that only a layout's @+id makes is declared here
                    xml.append(String.format("  <item type=\"id\" name=\"%s\" />%n", name));
                }
            }
        }
        return xml.append("</resources>\n").toString();
    }

    /** A committed id (package 0x30) as aapt must write it (package 0x7f, attr type 1, anim type 2). */
    static int toAapt(int id) {
        // For example, committed 0x30020005 becomes 0x7f010005 here, and fromAapt turns it back.
        // The committed package byte is ignored.
        return 0x7f000000 | (swapType((id >> 16) & 0xff) << 16) | (id & 0xffff);
    }

    /** An id that aapt wrote, as the committed R classes have it. */
    static int fromAapt(int id) {
        // Ids of other packages, such as framework 0x01 ids, come back unchanged.
        if ((id >>> 24) != 0x7f) {
            return id;
        }
        return (PACKAGE_ID << 24) | (swapType((id >> 16) & 0xff) << 16) | (id & 0xffff);
    }

    static int swapType(int type) {
        return type == 1 ? 2 : type == 2 ? 1 : type;
    }

    // ---- 4. the resource table and the compiled XML ----

    static void rewriteApk(Path apk) throws IOException {
        // The whole archive is read into memory first because it is written back to the same path,
        // which truncates it. The LinkedHashMap keeps the entry order.
        Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e, in.readAllBytes());
            }
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
                String name = e.getKey().getName();
                byte[] data = e.getValue();
                if (name.equals("resources.arsc")) {
                    data = rewriteTable(data);
                } else if (name.endsWith(".xml")) {
                    data = rewriteXml(data);
                }
                ZipEntry entry = new ZipEntry(name);
                // A STORED entry needs its size and CRC set before putNextEntry, and the data may
                // have changed. Deflated entries get theirs from the stream.
                if (e.getKey().getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static int u16(ByteBuffer b, int at) {
        return b.getShort(at) & 0xffff;
    }

    static byte[] rewriteTable(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pkg = -1;
        // Chunks start after the table header, whose size is at offset 2, and each chunk's total
        // size sits at offset 4. pkg keeps the last package chunk met.
        for (int at = u16(b, 2); at < data.length; at += b.getInt(at + 4)) {
            if (u16(b, at) == 0x0200) {
                pkg = at;
                rewritePackage(b, at);
            }
        }
        // the library chunk: maps package id 0x30 to this package's name, so that references resolve
        ByteBuffer lib = ByteBuffer.allocate(12 + 260).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: type 0x0203, a 12-byte header, the total size, an entry count of 1, then one
        // entry. The entry is the 4-byte package id plus the name's 128 UTF-16 units, 4 + 256 =
        // 260 bytes.
        lib.putShort((short) 0x0203).putShort((short) 12).putInt(lib.capacity()).putInt(1).putInt(PACKAGE_ID);
        for (int i = 0; i < 128; i++) {
            // The package chunk keeps its name as 128 UTF-16 units right after its 8-byte header
            // and 4-byte id, so the name is copied unit for unit.
            lib.putShort(b.getShort(pkg + 12 + 2 * i));
        }
        // The library chunk is appended to the end of the data, so it lies inside the package only
        // if that package ends the table. Both sizes below then grow by 272.
        if (pkg + b.getInt(pkg + 4) != data.length) {
            throw new IllegalStateException("the package is not the table's last chunk");
        }
        b.putInt(pkg + 4, b.getInt(pkg + 4) + lib.capacity());
        b.putInt(4, b.getInt(4) + lib.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(lib.array(), 0, lib.capacity());
        return out.toByteArray();
    }

    static void rewritePackage(ByteBuffer b, int pkg) {
        // The package id sits right after the 8-byte chunk header.
        b.putInt(pkg + 8, PACKAGE_ID);
        // the type names: the first two (attr, anim) change places
        int typeStrings = pkg + b.getInt(pkg + 268);
        // Offset 268 is 8 for the header, 4 for the id and 256 for the name; it points to the type
        // string pool, whose offset array follows its own header. Swapping the first two offsets
        // swaps the names without moving string data, so attr and anim must be the first two type
        // names.
        int offsets = typeStrings + u16(b, typeStrings + 2);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 4));
        b.putInt(offsets + 4, first);
        int end = pkg + b.getInt(pkg + 4);
        // 0x0202 type specs and 0x0201 types both hold the type id as one byte at offset 8. It is
        // swapped 1 for 2 to match the swapped names.
        for (int at = pkg + u16(b, pkg + 2); at < end; at += b.getInt(at + 4)) {
            int type = u16(b, at);
            if (type == 0x0202 || type == 0x0201) {
                b.put(at + 8, (byte) swapType(b.get(at + 8) & 0xff));
            }
            if (type == 0x0201) {
                rewriteEntries(b, at);
            }
        }
    }

    static void rewriteEntries(ByteBuffer b, int chunk) {
        // Entry count is at 12 and the start of entry data at 16, and the offset array follows the
        // header. Offset -1 means this configuration has no entry for that index.
        int count = b.getInt(chunk + 12);
        int entries = chunk + b.getInt(chunk + 16);
        int offsets = chunk + u16(b, chunk + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(offsets + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entries + offset;
            int size = u16(b, entry);
            // Flag bit 1 marks a complex entry. A simple entry is followed directly by one
            // Res_value at entry + its size.
            if ((u16(b, entry + 2) & 1) == 0) {
                rewriteValue(b, entry + size);
                continue;
            }
            // A complex entry holds its parent reference at 8 and its map count at 12. Each map is
            // a 4-byte name id and an 8-byte Res_value, hence steps of 12.
            b.putInt(entry + 8, fromAapt(b.getInt(entry + 8)));
            int maps = b.getInt(entry + 12);
            for (int m = 0, at = entry + size; m < maps; m++, at += 12) {
                b.putInt(at, fromAapt(b.getInt(at)));
                rewriteValue(b, at + 4);
            }
        }
    }

    /** A Res_value: references and attribute references (plain or dynamic) get the committed ids. */
    static void rewriteValue(ByteBuffer b, int value) {
        // The data type is the byte at 3 and the data is at 4. Types 1 and 2 are reference and
        // attribute, 7 and 8 their dynamic forms; colors, string indices and other data stay as
        // they are.
        int dataType = b.get(value + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(value + 4, fromAapt(b.getInt(value + 4)));
        }
    }

    static byte[] rewriteXml(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Only binary XML (chunk type 0x0003) is rewritten; text files named .xml pass through
        // unchanged.
        if (data.length < 8 || u16(b, 0) != 0x0003) {
            return data;
        }
        for (int at = u16(b, 2); at < data.length; at += b.getInt(at + 4)) {
            int type = u16(b, at);
            if (type == 0x0180) {
                // The resource map (0x0180) is a bare array of attribute ids after its header. Its
                // ids must match the rewritten table.
                for (int id = at + u16(b, at + 2); id < at + b.getInt(at + 4); id += 4) {
                    b.putInt(id, fromAapt(b.getInt(id)));
                }
            } else if (type == 0x0102) {
                // The attribute extension follows the node header. attributeStart, attributeSize
                // and attributeCount are at 8, 10 and 12, and each attribute's typed value sits 12
                // bytes in, after namespace, name and raw value.
                int ext = at + u16(b, at + 2);
                int start = u16(b, ext + 8);
                int size = u16(b, ext + 10);
                int count = u16(b, ext + 12);
                for (int i = 0; i < count; i++) {
                    rewriteValue(b, ext + start + i * size + 12);
                }
            }
        }
        return data;
    }

    // ---- 5. the generated R classes ----

    static void rewriteGeneratedR(Path gen) throws IOException {
        Pattern id = Pattern.compile("0x7f[0-9a-fA-F]{6}");
        List<Path> files;
        try (Stream<Path> s = Files.walk(gen)) {
            files = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path file : files) {
            Matcher m = id.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            StringBuffer text = new StringBuffer();
            while (m.find()) {
                // The replacement is only hex digits, so appendReplacement needs no quoting.
                m.appendReplacement(text, String.format("0x%08x", fromAapt((int) Long.parseLong(m.group().substring(2), 16))));
            }
            m.appendTail(text);
            Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
