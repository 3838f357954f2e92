#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar-files: unpacks
# each under target/aar/<file>/, puts each AAR's classes.jar (and libs/*.jar) into target/classes, so they are on the
# compile and test class paths, then has aapt make R.java (the app's and each AAR's package)
# and the binary resource apk that Robolectric loads (named in test_config.properties).
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
out=target/classes gen=target/generated-sources/r
mkdir -p "$out" "$gen"
mkdir -p target/aar
res_args=(-S src/main/res)
for aar in target/aar-files/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
packages=()
for dir in target/aar/*/; do
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ]; then
        res_args+=(-S "$dir"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework_res" --extra-packages "$extra" \
    -J "$gen" -F target/resources.ap_
cp src/main/AndroidManifest.xml target/AndroidManifest.xml
