#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources):
#  1. copies src/main/java to target/sources, leaving out what build/excluded-sources.txt lists;
#  2. unpacks each AAR that target/aars holds: classes into target/classes (test AARs into
#     target/test-classes), res/ kept for aapt;
#  3. runs Debian's aapt to make R (target/generated-sources/r) and target/resources.ap_;
#  4. compiles the native stand-ins in stubs/native/*.c into target/native/lib<name>.so.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/sources && mkdir -p $T/sources
cp -r src/main/java/. $T/sources/
grep -v '^\s*\(#\|$\)' build/excluded-sources.txt | while read -r path; do
    rm -rf "$T/sources/$path"
done

mkdir -p $T/classes $T/test-classes $T/aar-res
packages=""
res_args=()
for aar in $T/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=$T/aar-res/$name
    if [ ! -e "$dest/.done" ]; then
        rm -rf "$dest" && mkdir -p "$dest"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' -d "$dest" 2>/dev/null || true
        out=$T/classes
        case "$name" in androidx.test.*) out=$T/test-classes ;; esac
        for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out" >/dev/null
        done
        touch "$dest/.done"
    fi
    if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
        res_args+=(-S "$dest/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" "${assets[@]}" --auto-add-overlay --non-constant-id \
    --extra-packages "ai.ling.skel:ai.ling.lib.skel$packages" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/native
JAVA_INC=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include
for src in stubs/native/*.c; do
    [ -e "$src" ] || continue
    gcc -shared -fPIC -O2 -I"$JAVA_INC" -I"$JAVA_INC/linux" -o "$T/native/lib$(basename "$src" .c).so" "$src"
done
