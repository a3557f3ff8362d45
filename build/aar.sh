#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
# to target/classes (test-only ones to target/test-classes), and their res/ folders are linked with
# src/main/res by aapt into target/resources.ap_, with an R class for the app and for each library
# package that has resources. Run from the project root; $1 is the framework-res.apk to link against.
set -euo pipefail
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=() packages=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$t/test-classes"
    if [ -e "$t/aar/main/$name.aar" ]; then dest="$t/classes"; fi
    unzip -q -o "$aar" -d "$t/aar/x/$name"
    if [ -f "$t/aar/x/$name/classes.jar" ]; then unzip -q -o "$t/aar/x/$name/classes.jar" -d "$dest" -x 'META-INF/*'; fi
    if [ "$dest" = "$t/classes" ] && [ -d "$t/aar/x/$name/res" ]; then
        # aapt v1 can't read <id name="x"/>: it takes the older <item type="id" name="x"/>.
        find "$t/aar/x/$name/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$t/aar/x/$name/res")
        if [ -d "$t/aar/x/$name/res/values" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/x/$name/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
