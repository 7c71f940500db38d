#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources): puts the classes of every AAR on the
# classpath, renames the androidx lifecycle classes back to the android.arch names that support 28
# calls (android.arch 1.1.1 is not served), and has Debian's aapt make R for the app and for every
# library package, and the resources apk that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

cat > "$t/Remap.java" <<'JAVA'
import java.nio.file.*;
import java.util.Collections;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Remap {
    /** args: the classes folder, then each jar to rename into it */
    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                if (name.startsWith("androidx/lifecycle/")) return "android/arch/lifecycle/" + name.substring(19);
                if (name.startsWith("androidx/arch/core/")) return "android/arch/core/" + name.substring(19);
                return name;
            }
        };
        for (int i = 1; i < args.length; i++) {
            try (JarFile jar = new JarFile(args[i])) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(jar.getInputStream(entry)).accept(new ClassRemapper(writer, remapper), 0);
                    Path out = Paths.get(args[0], remapper.map(entry.getName().replace(".class", "")) + ".class");
                    Files.createDirectories(out.getParent());
                    Files.write(out, writer.toByteArray());
                }
            }
        }
    }
}
JAVA

res=(-S src/main/res)
pkgs=()
renamed=()
# unpack AAR CLASSES-DIR [rename]: its jars into the classes folder, its res and package to aapt's list
unpack() {
    local dir="$t/aars/$(basename "$1")" jar
    unzip -qo "$1" -d "$dir"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        if [ -n "${3:-}" ]; then renamed+=("$jar"); else unzip -qo "$jar" -d "$2"; fi
    done
    [ -n "${3:-}" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}
IFS=: read -ra aars < "$t/aars.txt" || :
IFS=: read -ra test_aars < "$t/test-aars.txt" || :
IFS=: read -ra arch < "$t/arch.txt" || :
for aar in "${aars[@]}"; do unpack "$aar" "$t/classes"; done
for aar in "${test_aars[@]}"; do
    [[ :$(cat "$t/aars.txt"): == *:$aar:* ]] || unpack "$aar" "$t/test-classes"
done
for lib in "${arch[@]}"; do
    if [[ $lib == *.jar ]]; then renamed+=("$lib"); else unpack "$lib" "$t/classes" rename; fi
done
java -cp "$(cat "$t/asm.txt")" "$t/Remap.java" "$t/classes" "${renamed[@]}"

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.privotor.academia.lite
PROPS
