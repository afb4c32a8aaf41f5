#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path) into target/classes and
# makes R for the app, the custom-fields library and each AAR with Debian's aapt.
set -euo pipefail
target=$1
framework=$2
cd "$target"
mkdir -p classes generated-sources/r
res=()
packages=in.versionx.customfields
for aar in aar/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../$(basename "$aar")")
        if [ -f "$dir/classes.jar" ]; then
            (cd classes && jar xf "../$dir/classes.jar")
        fi
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && (cd classes && jar xf "../$lib")
        done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # The old support library is there for Glide's classes only; its resources clash with androidx's.
    case "$pkg" in android.support.*|android.arch.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages="$packages:$pkg"
    fi
done
rm -rf classes/META-INF
assets=()
[ -d ../src/main/assets ] && assets=(-A ../src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I "$framework" "${assets[@]}" -J generated-sources/r -F resources.ap_ \
    --extra-packages "$packages"
